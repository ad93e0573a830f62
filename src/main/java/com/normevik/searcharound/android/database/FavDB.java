package com.normevik.searcharound.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the same "SearchAroundDB" database at version 1 as FavouritesHelper, but through its own
 * inner helper, so the two must agree on name, version and schema.
 */
public class FavDB {
	private static final String DATABASE_NAME = "SearchAroundDB";
	private static final String CREATE_TABLE_FORMAT = "CREATE TABLE %1$s (%2$s)";
	private static final int DATABASE_VERSION = 1;
	
	private Context context;
	private FavHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	/**
	 * Built once when the class loads; the column list comes from FavouritesModel, so schema
	 * changes belong there.
	 */
	private static final String CREATE_QUERY = String.format(CREATE_TABLE_FORMAT, FavouritesModel.getTableName(),FavouritesModel.getCreateString());
	public FavDB(Context context){
		this.context=context;
	}
	/**
	 * Must be called before insert, query or delete, because all of them use the helper created
	 * here.
	 */
	public final FavDB open() throws SQLException{
		mDbHelper= new FavHelper(context);
		return this;
	}
	/**
	 * Easy and simplified way to insert a row into the database table
	 *  
	 * @param tableName Name of the table
	 * @param insertValues The value to insert
	 * @return row id of the inserted value or -1 if not successful
	 */
	public long insert(String tableName, ContentValues insertValues){
		long status;
		// Each call opens the database and closes it before returning, on the error path as well.
		mDb=mDbHelper.getWritableDatabase();
		try{
			status = mDb.insert(tableName, null, insertValues);
			System.err.println("RES RES RES RES "+status);
		} catch (Exception e) {
			e.printStackTrace();
			mDb.close();
			return -1;
		}
		mDb.close();
		return status;
	}
	/**
	 * Returns every row of the favourites table; the arguments are not used. The database stays
	 * open for the cursor.
	 */
	public Cursor query(String table, String[] columns,
			String selection, String[] projection, String[] selectionArgs, String groupBy,
			String having, String orderBy,String limit) {
		Cursor cursor;
		mDb=mDbHelper.getWritableDatabase();
		cursor= mDb.rawQuery("select * from "+FavouritesModel.getTableName(), null);
		return cursor;
	}
	
	public long delete(String where,String[] whereArgs){
		long status;
		mDb=mDbHelper.getWritableDatabase();
		status=mDb.delete(FavouritesModel.getTableName(), where, whereArgs);
		mDb.close();
		return status;
	}

	class FavHelper extends SQLiteOpenHelper {
		public FavHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A failing create statement is only printed, and SQLiteOpenHelper still records the
			// version, so onCreate is not retried on the next open.
			try {
				db.execSQL(CREATE_QUERY);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try{
				db.execSQL("DROP TABLE IF EXISTS "+FavouritesModel.getTableName());
			}catch(SQLiteException e){
				e.printStackTrace();
			}
			System.err.println("dropping the db");
			// Upgrading drops the table and recreates it, so stored favourites are lost whenever
			// DATABASE_VERSION rises.
			onCreate(db);
		}
	}
}
