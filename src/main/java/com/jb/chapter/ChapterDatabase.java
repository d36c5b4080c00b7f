/*
 * Keeps chapter-download progress in SQLite: a chapter table holds one row per book and chapter id
 * with a state flag, and a book table holds the book's name, its count of successful downloads and
 * its state. The constructor opens one writable handle, and every later call reuses it. Each
 * public method holds the same lock object, so calls from different threads run one at a time. The
 * chapter lookups return only rows whose state is 0, ordered by chapter id, one row per call.
 */
package com.jb.chapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

public class ChapterDatabase extends SQLiteOpenHelper {

	/**
	 * Zero-length array used only as the monitor shared by every public method.
	 */
	private byte lock[] = new byte[0];

	public ChapterDatabase(Context context) {

		super(context, "chapter.db", null, 1);
		// Opening here sets the database field before clearAll, saveChapters, saveChaptersPending
		// or getFirstPendingChapter run, because those read the field directly instead of going
		// through getDatabase.
		getDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder cmd = new StringBuilder();
		// The composite primary key (bookid, chapterid) means a replace with the same pair
		// overwrites the row; state defaults to 0.
		cmd.append("CREATE TABLE IF NOT EXISTS ").append("chapter").append("(")
				.append("bookid").append(" INTEGER, ").append("chapterid")
				.append(" INTEGER, ").append("state").append(" INTEGER ")
				.append(" DEFAULT 0").append(",").append("  primary key")
				.append(" (bookid,chapterid) );");
		db.execSQL(cmd.toString());

		cmd.setLength(0);

		// One row per bookid, with bookname defaulting to an empty string and downloadcount and
		// state defaulting to 0.
		cmd.append("CREATE TABLE IF NOT EXISTS ").append("book").append("(")
				.append("bookid").append(" INTEGER  PRIMARY KEY, ")
				.append("bookname").append(" TEXT  DEFAULT '', ")
				.append("downloadcount").append(" INTEGER DEFAULT 0, ")
				.append("state").append(" INTEGER  DEFAULT 0").append(")");
		db.execSQL(cmd.toString());
	}

	private SQLiteDatabase database = null;

	/**
	 * Opens the writable handle on first use and returns the same handle afterwards.
	 */
	private SQLiteDatabase getDatabase() {
		if (database == null) {
			database = getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void clearAll() {
		synchronized (lock) {
			// An empty where clause with null arguments deletes every row of each table.
			database.delete("book", "", null);
			database.delete("chapter", "", null);
		}
	}
	public void saveBook(int bookid, String bookname) {
		synchronized (lock) {
			// A replace deletes any existing row with this bookid before inserting, so
			// downloadcount and state go back to their default 0. Exceptions are printed and
			// swallowed, and the statement is always closed in finally.
			SQLiteStatement stat = getDatabase()
					.compileStatement(
							"replace into book ( bookid,"
									+ "bookname) VALUES ( ?,? ) ");
			try {
				stat.bindLong(1, bookid);
				stat.bindString(2, bookname);
				stat.executeInsert();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				stat.close();
			}
		}
	}

	public void updateBookState(int bookid, int state) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("state", state);
			if (state == 0) { // reset total success chapter count inside
				values.put("downloadcount", 0);
			}
			String idtemp = String.valueOf(bookid);
			String[] bid = new String[] { idtemp };
			// If no row has this bookid, nothing is changed and no row is inserted.
			getDatabase().update("book", values, "bookid=?", bid);
		}
	}

	public int getBookState(int bookid) {
		synchronized (lock) {

			Cursor cursor = getDatabase().query(true, "book",
					new String[] { "state" }, "bookid=?",
					new String[] { String.valueOf(bookid) }, null, null, null,
					null);
			// -1 means no row exists for the book; ChapterManager uses that value to decide
			// whether to call saveBook.
			int result = -1;
			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("state"));
			}
			cursor.close();
			return result;
		}
	}

	public String getBookName(int bookid) {
		synchronized (lock) {
			Cursor cursor = getDatabase().query(true, "book",
					new String[] { "bookname" }, "bookid=?",
					new String[] { String.valueOf(bookid) }, null, null, null,
					null);
			// Returns an empty string when the book has no row.
			String result = "";
			if (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("bookname"));
			}
			cursor.close();
			return result;
		}
	}

	public void updateBookDownloadCount(int bookid, int count) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("downloadcount", count);
			String idtemp = String.valueOf(bookid);
			String[] bid = new String[] { idtemp };
			getDatabase().update("book", values, "bookid=?", bid);
		}
	}

	public int getBookDownloadCount(int bookid) {
		synchronized (lock) {
			Cursor cursor = getDatabase().query(true, "book",
					new String[] { "downloadcount" }, "bookid=?",
					new String[] { String.valueOf(bookid) }, null, null, null,
					null);
			// Returns -1 when the book has no row.
			int result = -1;
			if (cursor.moveToNext()) {
				result = cursor
						.getInt(cursor.getColumnIndex("downloadcount"));
			}
			cursor.close();
			return result;
		}
	}

	public void saveChapters(List<ChapterItem> chapters) {
		synchronized (lock) {
			SQLiteStatement stat = getDatabase().compileStatement(
					"replace into chapter ( bookid , chapterid) VALUES ( ?,?) ");
			try {
				// All rows commit together; an exception skips setTransactionSuccessful, so
				// endTransaction rolls back the whole batch.
				database.beginTransaction();
				for (int i = 0; i < chapters.size(); i++) {
					stat.clearBindings();
					stat.bindLong(1, chapters.get(i).getBookId());
					stat.bindLong(2, chapters.get(i).getChapterId());
					stat.executeInsert();
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				stat.close();
			}
		}
	}

	public void saveChaptersPending(List<ChapterItem> chapters) {
		synchronized (lock) {
			SQLiteStatement stat = getDatabase()
					.compileStatement(
							"replace into chapter ( bookid , chapterid , state) VALUES ( ?,?,?) ");
			try {
				database.beginTransaction();
				for (int i = 0; i < chapters.size(); i++) {
					stat.clearBindings();
					stat.bindLong(1, chapters.get(i).getBookId());
					stat.bindLong(2, chapters.get(i).getChapterId());
					// State is bound explicitly as 0, so every listed chapter becomes pending
					// again.
					stat.bindLong(3, 0);
					stat.executeInsert();
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
				stat.close();
			}
		}
	}

	public void updateChapterState(int bookid, int chapterid, int state) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("state", state);
			String[] bid = new String[] { String.valueOf(bookid),
					String.valueOf(chapterid) };
			// Changes only the single row matching both ids.
			getDatabase().update("chapter", values, "bookid=? and chapterid=?",
					bid);
		}
	}

	public ChapterItem getNextChapter(int bookid, int chapterid) {
		synchronized (lock) {
			// Finds the lowest pending chapter id above the given one within the same book,
			// limited to one row. Example: with pending ids 3, 5 and 7 and chapterid 3, it returns
			// 5.
			Cursor cursor = getDatabase().query(
					"chapter",
					new String[] { "bookid", "chapterid" },
					"bookid=? and chapterid>? and state=?",
					new String[] { String.valueOf(bookid),
							String.valueOf(chapterid), String.valueOf(0) },
					null, null, "chapterid asc", "1");
			ChapterItem result = null;
			if (cursor.moveToNext()) {
				result = new ChapterItem();
				result.setBookId(cursor.getInt(cursor.getColumnIndex("bookid")));
				result.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterid")));
				// The query matched only rows with state 0, so the item is given state 0 without
				// reading the column.
				result.setState(0);
			}
			cursor.close();
			return result;
		}
	}

	public ChapterItem getFirstPendingChapter() {
		synchronized (lock) {
			// Searches every book and orders only by chapter id, so the lowest pending chapter id
			// wins whichever book it belongs to.
			Cursor cursor = database.query("chapter", new String[] { "bookid",
					"chapterid" }, "state=? ",
					new String[] { String.valueOf(0) }, null, null,
					"chapterid asc", "1");
			ChapterItem result = null;
			if (cursor.moveToNext()) {
				result = new ChapterItem();
				result.setBookId(cursor.getInt(cursor.getColumnIndex("bookid")));
				result.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterid")));
				result.setState(0);
			}
			cursor.close();
			return result;
		}
	}

}
