package com.cs.statistic.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the statistics SDK's record database, which no registry serves: a SQLite file of
 * this app ("statistics.db") with the four tables StaticDataContentProvider serves. Its columns
 * are the stand-in's own, after the values the SDK's callers here hand in: statistics_new (a record
 * to upload: log_id, fun_id, data, time), ctrl_info (a control setting: fun_id, info, time),
 * activity_lifecycle (a screen's start or end: event, screen, source, extra, time) and key_value
 * (key, value). Rows are kept until deleted; nothing uploads them, since there is no statistics
 * server.
 */
public class StatisticsDatabase extends SQLiteOpenHelper {

    private static StatisticsDatabase instance;

    public static synchronized StatisticsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private StatisticsDatabase(Context context) {
        super(context, "statistics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE statistics_new (_id INTEGER PRIMARY KEY AUTOINCREMENT, log_id INTEGER, "
                + "fun_id INTEGER, data TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE ctrl_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, fun_id INTEGER, info TEXT, "
                + "time INTEGER)");
        db.execSQL("CREATE TABLE activity_lifecycle (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT, "
                + "screen INTEGER, source INTEGER, extra TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE key_value (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** The new row's id, or -1 on failure; a key_value row replaces the one with the same key. */
    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        return getWritableDatabase().delete(table, selection, selectionArgs);
    }

    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        return getWritableDatabase().update(table, values, selection, selectionArgs);
    }
}
