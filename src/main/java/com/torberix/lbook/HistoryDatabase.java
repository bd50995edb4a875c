/*
 * SQLite store of reading history in his.db, version 2, with table bookhis keyed by book id and
 * holding an order value per book. recordHistory inserts or updates a book's row, loadHistory
 * returns every row with larger order values first, and removeHistory deletes one row and sets
 * AppSettings.updateOnStart. Each operation opens its own database handle and closes it before
 * returning.
 */
package com.torberix.lbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;

public class HistoryDatabase extends SQLiteOpenHelper{
	private SQLiteDatabase mdatabase;
	
	public HistoryDatabase(Context cx) {
		super(cx, "his.db", null, 2);
	}

	/**
	 * Queries by id first, then updates hisorder on an existing row or inserts a new one, so each
	 * book keeps one row.
	 */
	private   void upsertHistory(HistoryItem item)
	{
		
		mdatabase = this.getWritableDatabase();
		String id = Integer.toString(item.bookId);
		Cursor cursor = mdatabase.query("bookhis",new String[] {"_id","hisorder"}, "_id=?",
				new String[] { id }, null, null, null);
		if (cursor.getCount() >= 1) {
			cursor.close();
			ContentValues cv = new ContentValues();
			cv.put("hisorder", item.hisOrder);
		    mdatabase.update("bookhis", cv,"_id=?", new String[]{String.valueOf(item.bookId)});
			
	    }else 
	    {
	    	cursor.close();
	    	ContentValues cv = new ContentValues();
			cv.put("_id", item.bookId);
	    	cv.put("hisorder", item.hisOrder);
	    	mdatabase.insert("bookhis", null, cv);
	    	
	    }
		mdatabase.close();
		
	}
	
	public ArrayList loadHistory()
	{
		mdatabase = this.getReadableDatabase();
		// Descending hisorder puts the largest order values first.
		Cursor cursor = mdatabase.query("bookhis",new String[] {"_id","hisorder"}, null,
				null, null, null, "hisorder desc");
	    ArrayList list = new ArrayList();
		for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
		{
			HistoryItem item = new HistoryItem();
			item.bookId = cursor.getInt(0);
			item.hisOrder = cursor.getLong(1);
			list.add(item);
		}
		cursor.close();
	    mdatabase.close();
		return list;
	}
	
	public void removeHistory(int id)
	{
		try {
			mdatabase = this.getWritableDatabase();
			mdatabase.delete("bookhis", "_id=?", new String[]{String.valueOf(id)});
			mdatabase.close();
			// Set only after a successful delete; any exception is swallowed and leaves it
			// unchanged.
			AppSettings.updateOnStart = true;
		} catch (Exception e) {
			return;
		}
	}
	
	
	public void recordHistory(HistoryItem item)
	{
		// -1 is HistoryItem's default, so items never given an id are not stored.
		if (item.bookId != -1)
			this.upsertHistory(item);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 mdatabase = db;
		 db.execSQL("create table bookhis(_id integer primary key ,hisorder long)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
