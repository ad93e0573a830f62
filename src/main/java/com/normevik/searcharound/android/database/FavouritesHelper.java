/*
 * Keeps one shared SQLiteOpenHelper for the "SearchAroundDB" database at version 1 and builds the
 * favourites table from FavouritesModel's column list. getInstance creates the instance on first
 * use under the class lock; later calls return that instance and ignore their context. An upgrade
 * drops the table and rebuilds it, so stored favourites are lost.
 */
package com.normevik.searcharound.android.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class FavouritesHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "SearchAroundDB";
	private static final String CREATE_TABLE_FORMAT = "CREATE TABLE %1$s (%2$s)";
	private static final int DATABASE_VERSION = 1;

	private static final String CREATE_QUERY = String.format(CREATE_TABLE_FORMAT, FavouritesModel.getTableName(),FavouritesModel.getCreateString());
	
	private static FavouritesHelper instance; 

	public static synchronized FavouritesHelper getInstance(Context context) {
		if (instance == null) {
			instance = new FavouritesHelper(context);
		}
		
		return instance;
	}	
	private FavouritesHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_QUERY);

		} catch (SQLException e) {
			// A failed create is only printed, so the helper carries on without the table.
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
		// Rebuilds the table with the current column definitions after the drop.
		onCreate(db);
	}
}
