/*
 * Keeps recent search keywords in the searchkey table and removes their stored results through
 * SearchHistoryDbHelper whenever a keyword is deleted. Before each add and each full read, it
 * trims the table to at most eight rows. So a read returns no more than eight keywords, and an add
 * leaves up to nine.
 */
package com.torberix.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SearchKeyDbHelper extends SQLiteOpenHelper {
	private SQLiteDatabase database;
	private Context context;
	public SearchKeyDbHelper(Context context) {
		super(context, "seartch.db", null, 2);
		this.context = context;
	}

	/**
	 * Deletes the first count rows, in the order the unsorted query returns them, together with
	 * their history; count is the row total minus eight. For example, 11 rows give count 3, so
	 * three keywords and their results are removed. Errors are printed and the database is still
	 * closed.
	 */
	private void cleanOldEntries() {

		database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from searchkey", null);
		try {
			int count = cursor.getCount()-8;
			if(count>0)
			{
				SearchHistoryDbHelper histdb = new SearchHistoryDbHelper(context);
				cursor.moveToFirst();
				int n=0;
				while (! cursor.isAfterLast())
				{
					SearchKeyItem item = new SearchKeyItem();
					item.id = cursor.getLong(0);
					item.keyword = cursor.getString(1);
					item.time = cursor.getLong(2);
					database.delete("searchkey", "_id=?", new String[]{String.valueOf(item.id)});
					histdb.deleteHistory(item.id);
					n++;
					if(n>=count)break;
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		database.close();
	}
	/**
	 * Returns the new item with the row id from insert, which is -1 if the insert failed.
	 */
	public SearchKeyItem addKeyword(String keyword,long time){
		cleanOldEntries();
		database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", keyword);
		values.put("time", time);
		long id= database.insert("searchkey", null, values);
		values.clear();	
		database.close();
		SearchKeyItem item = new SearchKeyItem();
		item.id = id;
		item.keyword = keyword;
		item.time = time;
		return item;
	}
	/**
	 * Columns are read by position: 0 is _id, 1 is name and 2 is time.
	 */
	public ArrayList getAllKeywords() {
		cleanOldEntries();
		database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from searchkey", null);
		ArrayList items = new ArrayList();
		try {
			cursor.moveToFirst();
			
			while (! cursor.isAfterLast())
			{
				SearchKeyItem item = new SearchKeyItem();
				item.id = cursor.getLong(0);
				item.keyword = cursor.getString(1);
				item.time = cursor.getLong(2);
				items.add(item);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		database.close();
		return items;
	}
	/**
	 * Removes a keyword and its results; any failure is swallowed.
	 */
	public void deleteKeyword(long id){
		try{
			database = this.getWritableDatabase();
			database.delete("searchkey", "_id=?", new String[]{String.valueOf(id)});
			database.close();
			SearchHistoryDbHelper histdb = new SearchHistoryDbHelper(context);
			histdb.deleteHistory(id);
		}
		catch(Exception ex)
		{}
	}

	

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		this.database = sqLiteDatabase;
		String sql = "create table searchkey(_id integer primary key autoincrement ,"
				+"name text,time long)";
		database.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}
}
