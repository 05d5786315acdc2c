package com.cocos.analytics.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.util.Logger;

/**
 * 事件数据库：events 表 (id, name, content)，保存等待上传的事件
 */
final class EventDatabase {
    private static SQLiteDatabase db = null;

    /**
     * Opens the database on CAAgent's context; on failure (e.g. no context yet) it stays closed.
     */
    static synchronized void open() {
        try {
            db = new SQLiteOpenHelper(CAAgent.sharedInstance().getContext(), "cocos_analytics.db", null, 1) {
                public void onCreate(SQLiteDatabase d) {
                    d.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY, name TEXT, content BLOB)");
                }

                public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        } catch (RuntimeException e) {
            Logger.printException(e);
        }
    }

    static synchronized boolean isOpen() {
        return db != null && db.isOpen();
    }

    static synchronized void insert(String name, byte[] content) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("content", content);
        db.insert("events", null, values);
    }

    static synchronized long getRecordCount() {
        return DatabaseUtils.queryNumEntries(db, "events");
    }

    /**
     * The oldest records, at most limit, as (id, content) rows in id order; the caller closes it.
     */
    static synchronized Cursor query(int limit) {
        return db.rawQuery("SELECT id, content FROM events ORDER BY id LIMIT ?", new String[] {String.valueOf(limit)});
    }

    /**
     * Deletes the records up to maxId. Records added later get larger ids, as the rows read up
     * to maxId are still in the table when they are added.
     */
    static synchronized void deleteUpTo(long maxId) {
        db.delete("events", "id <= ?", new String[] {String.valueOf(maxId)});
    }
}
