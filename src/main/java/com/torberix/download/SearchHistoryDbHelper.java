/*
 * Stores search results for each search keyword in the searchhis table of its own database file,
 * keyed by the keyword row id. Each method opens the database, runs one query, insert or delete,
 * and closes it again. Rows map to ListItem fields, with the lastdate and lastupdate columns
 * holding note and subtitle.
 */
package com.torberix.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberix.readbook.ListItem;

import java.util.ArrayList;

public class SearchHistoryDbHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;

	public SearchHistoryDbHelper(Context context) {
		super(context, "searchhis.db", null, 2);
	}
	/**
	 * Appends every row for keyId to items, or to a new list when items is null, and returns that
	 * list. Columns are read by position: 0 is _id and 1 is keyId, so reading starts at 2 with
	 * name.
	 */
	public ArrayList loadHistory(long keyId,ArrayList items) {
		database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from searchhis where keyId=?"
				, new String[]{String.valueOf(keyId)});
		if(items==null){
			items = new ArrayList();
		}
		cursor.moveToFirst();
		while (! cursor.isAfterLast())
		{
			ListItem item = new ListItem(1);
			
			item.title = cursor.getString(2);
			item.url = cursor.getString(3);
			item.author = cursor.getString(4);
			item.note = cursor.getString(5);
			item.subtitle = cursor.getString(6);
			item.summary = cursor.getString(7);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		database.close();
		
		return items;
	}
	/**
	 * Failures are swallowed, so a caller cannot tell whether rows were removed.
	 */
	public void deleteHistory(long keyId) {
		try {
			database = this.getWritableDatabase();
			database.delete("searchhis", "keyId=?", new String[]{String.valueOf(keyId)});
		 
			database.close();
		}
		catch(Exception ex) 
		{}
	}
	public void saveHistory(SearchKeyItem key,ListItem item) {
		database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("keyId", key.id);
		values.put("name", item.title);
		values.put("path", item.url);
		values.put("author", item.author);
		values.put("lastdate", item.note);
		values.put("lastupdate", item.subtitle);
		values.put("content", item.summary);
		database.insert("searchhis", null, values);
		values.clear();
		
		database.close();
	}
	

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		this.database = sqLiteDatabase;
		String sql = "create table searchhis(_id integer primary key autoincrement ,"
				+"keyId long,name text,path text,author text,lastdate text,lastupdate text," +
						"content text)";
		database.execSQL(sql);
	}

	/**
	 * The version is 2 but upgrading does nothing, so an existing table keeps its schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}
}
