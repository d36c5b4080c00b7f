package com.cs.statistic.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Stand-in for the statistics SDK's record database, which no registry serves. There is no
 * statistics server to send records to, so it keeps none: reads find nothing, writes store
 * nothing.
 */
public class StatisticsDatabase {

    private static StatisticsDatabase instance;

    public static synchronized StatisticsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsDatabase();
        }
        return instance;
    }

    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public long insert(String table, ContentValues values) {
        return -1;
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        return 0;
    }

    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
