package com.normevik.searcharound.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Works on the shared FavouritesHelper instance; insert and delete open the database and close it
 * before returning, and query leaves it open for the cursor it returns.
 */
public class FavouritesDB_Provider {
	
	Context context;
	
	public FavouritesDB_Provider(Context context) {
		this.context = context;
	} 	
	
	
	/**
	 * Easy and simplified way to insert a row into the database table
	 * @param tableName Name of the table
	 * @param insertValues The value to insert
	 * @return row id of the inserted value or -1 if not successful
	 */
	public long insert(String tableName, ContentValues insertValues){
		long status;
		// getInstance keeps the context from its first call, so the context passed to this class
		// is not used after that.
		FavouritesHelper favouritesHelper = FavouritesHelper.getInstance(context);
		SQLiteDatabase db = favouritesHelper.getWritableDatabase();
		
		try{
			status = db.insert(tableName, null, insertValues);
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
			return -1;
		}
		db.close();
		return status;
	}
	/**
	 * Follows the standard given by SQLiteDatabase Class; projection is not used
	 */
	public Cursor query (String table, String[] columns, String[] projection, 
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy,String limit) {
		
		Cursor cursor;
		FavouritesHelper favouritesHelper = FavouritesHelper.getInstance(context);
		SQLiteDatabase db = favouritesHelper.getReadableDatabase();
		
		cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		return cursor;
	}
	/**
	 * Delete from the favourites table
	 * @return number of deleted rows
	 */
	public long delete(String where,String[] whereArgs) {
		long status;
		FavouritesHelper favouritesHelper = FavouritesHelper.getInstance(context);
		SQLiteDatabase db = favouritesHelper.getWritableDatabase();
		
		// The table is always Favourites, whatever the caller; a null where clause deletes every
		// row.
		status=db.delete(FavouritesModel.getTableName(), where, whereArgs);
		db.close();
		return status;
	}
}
