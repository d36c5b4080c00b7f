package com.obvino.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * Binding and reading helpers for BookManager. Its compiled statements are cached and reused, and
 * a binding stays in place until it is replaced, so a null value is bound as NULL explicitly
 * instead of being skipped. Dates are stored as milliseconds in INTEGER columns.
 */
final class StatementUtil {

	private StatementUtil() {
	}

	static void bindText(SQLiteStatement statement, int index, String value) {
		if (value == null)
			statement.bindNull(index);
		else
			statement.bindString(index, value);
	}

	static void bindDate(SQLiteStatement statement, int index, Date value) {
		if (value == null)
			statement.bindNull(index);
		else
			statement.bindLong(index, value.getTime());
	}

	/**
	 * Returns null for a NULL column.
	 */
	static Date readDate(Cursor cursor, int index) {
		if (cursor.isNull(index))
			return null;
		return new Date(cursor.getLong(index));
	}
}
