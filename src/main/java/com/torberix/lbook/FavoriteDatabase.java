/*
 * Stores favorites in an SQLite table named favorite inside fav.db. Each public method opens the
 * shared database field, reads or writes, and then closes it before returning. Reads turn each row
 * into a FavoriteRecord and compute a progress percentage from the saved byte position and the
 * file's length on disk. Every save also writes a HistoryItem with the book's id. Saves and
 * removals also set AppSettings.updateOnStart.
 */
package com.torberix.lbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FavoriteDatabase extends SQLiteOpenHelper {

    /**
     * Gives two decimal places, so a ratio of 25 is formatted as "25.00".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("###0.00");
    /**
     * Reassigned by every method that touches the table, and closed again before that method
     * returns.
     */
    private SQLiteDatabase database;

    private Context context;

    public FavoriteDatabase(Context context) {
        // 数据库文件是fav.db
        super(context, "fav.db", null, 3);
        // The application context is kept because a separate HistoryDatabase is built from it on
        // every save and removal.
        this.context = context
                .getApplicationContext();

    }

    /**
     * Divides the stored byte position by the file length and scales it to a percentage. Example:
     * position 500 in a 2000-byte file gives 500*100/2000 = 25.0, formatted "25.00". A zero
     * length, which File.length also returns for a missing file, is raised to 1 to avoid dividing
     * by zero. Any exception yields "0".
     */
    private String computeProgress(FavoriteRecord record) {
        String progress;
        try {
            File f = new File(record.path);
            long fileLen0 = f.length();
            if (fileLen0 == 0) {
                fileLen0 = 1;
            }
            long pos = record.position;
            double prog = pos * 100;
            prog /= fileLen0;
            progress = percentFormat.format(prog);
        } catch (Exception e) {
            progress = "0";
        }
        return progress;
    }

    /**
     * Writes a history entry for the given id, stamped with the current time in milliseconds.
     * Failures are swallowed so that a history error never undoes a favorite write that already
     * succeeded.
     */
    private void recordHistory(int id) {
        try {
            HistoryItem item = new HistoryItem();
            item.bookId = id;
            item.hisOrder = System.currentTimeMillis();
            HistoryDatabase history = new HistoryDatabase(context);
            history.recordHistory(item);
            history.close();
        } catch (Exception e) {

        }
    }

    /**
     * Used when the record already has an id. It overwrites every column of that row with the
     * record's fields, closes the database, and then records history.
     */
    private void updateFavorite(FavoriteRecord record) {
        database = getWritableDatabase();
        ContentValues contentValues = new ContentValues();// 指定要添加数据所有字段的名字和值
        contentValues.put("name", record.name);
        contentValues.put("date", record.date);
        contentValues.put("path", record.path);
        contentValues.put("position", record.position);
        contentValues.put("type", record.type);
        contentValues.put("imgpath", record.imagePath);
        database.update("favorite", contentValues, "_id=?", new String[]{String.valueOf(record.id)});
        database.close();
        // 将同一本书写进最近阅读列表表中。
        recordHistory(record.id);
    }

    /**
     * Used when the record has no id yet. It looks the book up by path. If exactly one row
     * matches, it copies that row's id and stored name into the record and overwrites the row, so
     * the stored name wins over the caller's. With any other count, it inserts a new row only when
     * addNew is true. Otherwise nothing is written and no history is recorded.
     */
    private void saveNewOrExistingFavorite(FavoriteRecord record, boolean addNew) {
        database = getWritableDatabase();
        Cursor cursor = database.query("favorite",
                new String[]{"_id", "name"}, "path=?",
                new String[]{record.path}, null, null, null);
        ContentValues contentValues;
        int id;
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The loop runs once, because the count was just checked to be 1.
                id = cursor.getInt(0);

                record.id = id;
                record.name = cursor.getString(1);

                cursor.moveToNext();
            }
            cursor.close();
            contentValues = new ContentValues();// 指定要添加数据所有字段的名字和值
            contentValues.put("name", record.name);
            contentValues.put("date", record.date);
            contentValues.put("path", record.path);
            contentValues.put("position", record.position);
            contentValues.put("type", record.type);
            contentValues.put("imgpath", record.imagePath);
            database.update("favorite", contentValues, "_id=?", new String[]{String.valueOf(record.id)});

            id = record.id;
            // 将同一本书写进最近阅读列表表中。
            recordHistory(id);
            contentValues.clear();
        } else {
            cursor.close();
            if (addNew) {
                contentValues = new ContentValues();// 指定要添加数据所有字段的名字和值
                contentValues.put("name", record.name);
                contentValues.put("date", record.date);
                contentValues.put("path", record.path);
                contentValues.put("position", record.position);
                contentValues.put("type", record.type);
                contentValues.put("imgpath", record.imagePath);
                // 插入数据
                id = (int) database.insert("favorite", null, contentValues);
                // 将同一本书写进最近阅读列表表中。
                recordHistory(id);
                contentValues.clear();
            }

        }
        database.close();
    }

    /**
     * Returns the last row whose path matches exactly, or null when none does. Progress is
     * computed for the returned record.
     */
    public FavoriteRecord findByPath(String path) {

        database = getReadableDatabase();
        String sql = "select * from favorite where path=?";
        Cursor cursor = database.rawQuery(sql, new String[]{path});
        cursor.moveToFirst();
        FavoriteRecord record = null;

        while (!cursor.isAfterLast()) {
            record = new FavoriteRecord();
            // The column indexes 0 to 6 follow the order in the create table statement: _id, name,
            // date, path, position, type, imgpath.
            record.id = cursor.getInt(0);
            record.name = cursor.getString(1);
            record.date = cursor.getString(2);
            record.path = cursor.getString(3);
            record.position = cursor.getLong(4);
            record.type = cursor.getString(5);
            record.imagePath = cursor.getString(6);
            record.progress = computeProgress(record);

            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return record;
    }

    public ArrayList getAllFavorites() {
        return getAllFavorites(false);
    }

    /**
     * With orderByDate the rows are sorted by the date column as text in ascending order;
     * otherwise they come in the order SQLite returns. An exception partway through is printed,
     * and the rows read so far are still returned.
     */
    public ArrayList getAllFavorites(boolean orderByDate) {

        database = getReadableDatabase();
        String sql;
        if (orderByDate) {

            sql = "select * from favorite order by date asc ";
        } else {
            sql = "select * from favorite";
        }
        Cursor cursor = database.rawQuery(sql, null);
        FavoriteRecord record;
        ArrayList<FavoriteRecord> list = new ArrayList<FavoriteRecord>();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                record = new FavoriteRecord();
                record.id = cursor.getInt(0);
                record.name = cursor.getString(1);
                record.date = cursor.getString(2);
                record.path = cursor.getString(3);
                record.position = cursor.getLong(4);
                record.type = cursor.getString(5);
                record.imagePath = cursor.getString(6);

                record.progress = computeProgress(record);
                list.add(record);
                cursor.moveToNext();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        cursor.close();
        database.close();
        return list;
    }

    /**
     * Deletes the favorite row, then removes the history entries for the same id so that the
     * recent-reading list matches, and finally flags AppSettings.updateOnStart.
     */
    public void removeById(int id) {
        database = getWritableDatabase();
        database.delete("favorite", "_id=?", new String[]{String.valueOf(id)});
        database.close();
        // 由于取消了一个收藏，所以会影响到最近阅读列表，所以最近阅读列表会更新
        HistoryDatabase history = new HistoryDatabase(context);
        history.removeHistory(id);
        history.close();
        AppSettings.updateOnStart = true;
    }

    /**
     * The id decides the path: any value other than -1 updates that row by id, and -1 looks the
     * book up by path first.
     */
    public void saveFavorite(FavoriteRecord record, boolean addNew) {

        if (record.id != -1) {
            updateFavorite(record);
        } else {
            saveNewOrExistingFavorite(record, addNew);
        }
        AppSettings.updateOnStart = true;
    }

    /**
     * Appends to the caller's list instead of returning a new one. Records whose file no longer
     * exists on disk are skipped but stay in the table.
     */
    public void loadExistingFavorites(List favList) {

        database = getReadableDatabase();
        String sql = "select * from favorite";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        FavoriteRecord record;
        while (!cursor.isAfterLast()) {
            record = new FavoriteRecord();
            record.id = cursor.getInt(0);
            record.name = cursor.getString(1);
            record.date = cursor.getString(2);
            record.path = cursor.getString(3);
            record.position = cursor.getLong(4);
            record.type = cursor.getString(5);
            record.imagePath = cursor.getString(6);
            record.progress = computeProgress(record);
            if (new File(record.path).exists()) {
                favList.add(record);
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();

    }


    /**
     * Any exception from the lookup is treated as not a favorite.
     */
    public boolean isFavorite(String sFilePath) {
        boolean isFav = false;

        try {
            FavoriteRecord fileObj = findByPath(sFilePath);
            if (fileObj != null) {
                isFav = true;
            }
        } catch (Exception ignored) {
        }

        return isFav;

    }


    @Override
    public void onCreate(SQLiteDatabase hisFavDatabase) {
        this.database = hisFavDatabase;
        // 建立一张收藏表
        hisFavDatabase
                .execSQL("create table IF NOT EXISTS favorite(_id integer primary key autoincrement,name text,date text, path text, position long, type text,imgpath text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

    }

}
