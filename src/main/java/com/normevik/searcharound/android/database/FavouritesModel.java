/*
 * Defines the favourites table: its name, twelve column names, and a matching array of SQLite
 * types that getCreateString joins into the column list for CREATE TABLE.
 */
package com.normevik.searcharound.android.database;

public class FavouritesModel {

	public static final String COL_LOCATION_ID="_id";
	public static final String COL_NAME="Name";
	public static final String COL_ADDRESS="Address";
	public static final String COL_REFERENCE="Reference";
	public static final String COL_RATING="Rating";
	public static final String COL_PHNUMS="PhNums";
	public static final String COL_LOCATION_LATTITUDE="Location_Lattitude";
	public static final String COL_LOCATION_LONGITUDE="Location_Longitude";
	public static final String COL_DISTANCE="Distance";
	public static final String COL_ICON_URL="IconUrl";
	public static final String COL_INTERNATIONAL_PHNUM = "InternationsPhNum";
	public static final String COL_WEBSITE = "Webiste";
	
	private static final String[] all_columns={
			COL_LOCATION_ID,
			COL_NAME,
			COL_ADDRESS,
			COL_REFERENCE,
			COL_RATING,	
			COL_PHNUMS,
			COL_LOCATION_LATTITUDE,
			COL_LOCATION_LONGITUDE,
			COL_DISTANCE,
			COL_ICON_URL,
			COL_INTERNATIONAL_PHNUM,
			COL_WEBSITE
		};
	/**
	 * Entries pair by index with all_columns, so both arrays must keep the same length and order;
	 * only _id is the primary key, and every column is text.
	 */
	private static final String[] column_types={
		"text primary key",
		"text",
		"text",
		"text",
		"text",
		"text",
		"text",
		"text",
		"text",
		"text",
		"text",
		"text"
	};
	
	/**
	 * Returns the internal array itself, so writing into it changes the shared column list.
	 */
	public static String[] getAllColumns(){
		return all_columns;
	}
	public static String getCreateString(){
		StringBuilder query=new StringBuilder();
		for(int i=0;i<all_columns.length;i++){
			if(i!=0)
				query.append(", ");
			// The first two passes give "_id text primary key, Name text", with a comma placed
			// before every entry after the first.
			query.append(all_columns[i]+" "+column_types[i]);
		}
		return query.toString();
	}
	
	public static String getTableName(){
		return "Favourites";
	}
}
