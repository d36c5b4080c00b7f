/*
 * Keeps the app's local SQLite store of books, bookmarks, recent reads, reading notes, search
 * lists, key strings and popup and dialog records behind one lazily built singleton. open() must
 * run first: it opens books.db once and, inside a transaction, brings the schema up to version 9;
 * every other method uses that handle. Writes go through SQLiteStatement objects compiled on first
 * use, cached in fields and bound inside synchronized methods. Reads build SQL strings and map
 * cursor columns by position onto BookRecord, NoteInfo and the other objects. Network books are
 * found by a path of the form "ggbooknet/<id>" plus a ggnum and a bk_type, and lists are filtered
 * by the GlobalVar ggnum, "123" and "999". Deleting a book removes its Bookmarks and LastReads
 * rows through triggers, and saving reading progress also refreshes the book's LastReads entry and
 * a shelf item.
 */
package com.obvino.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.obvino.GlobalVar;
import com.obvino.protocol.data.NoteInfo;
import com.obvino.protocol.data.ResourceItem;
import com.obvino.search.HotSearch;
import com.obvino.search.SearchKeyWord;
import jb.activity.mbook.utils.log.Logger;
import com.jb.text.reader.Book;
import com.jb.text.reader.model.Bookmark;
import com.jb.text.reader.model.Section;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jb.activity.mbook.business.push.PopupWindowInfo;
import jb.activity.mbook.dao.BookShelfDao;
import jb.activity.mbook.pop_dialog.MultiPurposeDialogInfo;
import jb.activity.mbook.utils.log.Logger;

public final class BookManager {

	/**
	 * Created by getInstance, whose synchronized modifier stops two threads from each building an
	 * instance; this one instance owns the database handle and every cached statement.
	 */
	private static BookManager instance;
	public static synchronized BookManager getInstance() {
		if (instance == null)
			instance = new BookManager();
		return instance;
	}
	
	private BookManager() {
	}
	
	/**
	 * Target schema version that upgradeSchema writes; a database reporting a lower version first
	 * gets the tables its switch branch creates, then is stamped with this value.
	 */
	private final int dbVersion = 9;
	
	/**
	 * Null until open() runs. Every query and every lazily compiled statement dereferences it, so
	 * calling any other method first ends in a NullPointerException.
	 */
	private SQLiteDatabase database;
	
	public void open(Context context) {
		// Only the first call opens the file. Later calls, even with a different Context, keep the
		// existing handle and skip the schema check.
		if (database == null) {
			// Mode 0 is Context.MODE_PRIVATE, and a null factory gives default cursors.
			database = context.openOrCreateDatabase("books.db", 0, null);
			upgradeSchema();
		}
	}
	
	private void upgradeSchema() {
		// SQLite reports user_version 0 for a newly created file, so a fresh install takes case 0
		// and gets every table.
		final int oldVersion = database.getVersion();
		// At version 9 or above nothing runs, so repeated opens neither re-create tables nor
		// vacuum.
		if (oldVersion >= dbVersion)
			return;
		database.beginTransaction();
		// Each case creates only the tables it names and then breaks, with no fall-through. For
		// example, oldVersion 3 creates dotKey, popWindowInfos and MultiPurposeDialogs, and the
		// version then becomes 9.
		switch (oldVersion) {
			case 0:
				createBaseTables();
				break;
			case 2:
				createReadNotesTable();
				createDotKeyTable();
				createPopWindowTable();
				createMultiPurposeDialogTable();
				break;
			case 3:
				createDotKeyTable();
				createPopWindowTable();
				createMultiPurposeDialogTable();
				break;
			case 4:
				createPopWindowTable();
				createMultiPurposeDialogTable();
				break;
			case 7:
				createPopWindowTable();
				createMultiPurposeDialogTable();
				break;
			case 8:
				createMultiPurposeDialogTable();
				break;
			case 1:
				createSearchKeyWordTable();
				createReadNotesTable();
				createDotKeyTable();
				createPopWindowTable();
				createMultiPurposeDialogTable();
				break;
		}
		// Marking success and setting the version before endTransaction commits the new version
		// number together with the created tables.
		database.setTransactionSuccessful();
		database.setVersion(dbVersion);
		database.endTransaction();
		// Runs after endTransaction because SQLite refuses to VACUUM inside an open transaction.
		database.execSQL("VACUUM");
	}
	
	/**
	 * Creates Books, Bookmarks, HotSearch and LastReads directly, then the five tables whose
	 * helpers the upgrade branches also call.
	 */
	private void createBaseTables() {
		database.execSQL("CREATE TABLE IF NOT EXISTS Books("+
				"[bk_id] INTEGER PRIMARY KEY, "+
				"[bc_id] INTEGER, "+
				"[bk_name] TEXT, "+
				"[bk_path] TEXT NOT NULL, "+
				"[bk_type] INT, "+
				"[cover_path] TEXT, "+
				"[rd_time] INTEGER, "+
				"[rd_text] TEXT, "+
				"[rd_chapterId] INT, "+
				"[rd_charIndex] INT, "+
				"[rd_progress] REAL, "+
				"[name_order] INT, "+
				"[pinyin] TEXT, "+
				"[coverLoadState] INT, "+
				"[rd_segmentId] INT, "+
				"[bk_kind] INT , "+
				"[exist_bm] INT, "+
				"[zoom] REAL, "+
				"[ggnum] TEXT NOT NULL)");
		database.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks("+
				"[bm_id] INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"[bk_id] INTEGER NOT NULL, "+
				"[estab_time] INTEGER NOT NULL, "+
				"[rd_text] TEXT, "+
				"[rd_chapterId] INT, "+
				"[rd_charIndex] INT, "+
				"[rd_progress] REAL, "+
				"[rd_segmentId] INT)");
		// A BEFORE DELETE trigger, so deleting a Books row (as deleteBook does) first removes all
		// of that book's Bookmarks rows.
		database.execSQL("CREATE TRIGGER Bookmarks_on_Books_delete_Trigger " +
				"BEFORE DELETE ON Books " +
				"FOR EACH ROW " +
				"BEGIN " +
				"  DELETE FROM Bookmarks WHERE bk_id=OLD.bk_id; " +
				"END;");
		database.execSQL("CREATE TABLE IF NOT EXISTS HotSearch("+
				"[id] INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"[name] TEXT, "+
				"[type] INT, "+
				"[hot] INT, "+
				"[code] INT, "+
				"[py] TEXT)");
		// lr_bk_id refers to Books.bk_id. refreshLastRead updates the existing row instead of
		// inserting one when the book already has a row.
		database.execSQL("CREATE TABLE IF NOT EXISTS LastReads("+
				"[lr_id] INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"[lr_time] INTEGER NOT NULL, "+
				"[lr_bk_id] INTEGER NOT NULL, "+
				"FOREIGN KEY (lr_bk_id) REFERENCES [Books]([bk_id]))");
		// A second trigger on the same delete clears the book's LastReads rows.
		database.execSQL("CREATE TRIGGER LastReads_on_Books_delete_Trigger " +
				"BEFORE DELETE ON Books " +
				"FOR EACH ROW " +
				"BEGIN " +
				"  DELETE FROM LastReads WHERE lr_bk_id=OLD.bk_id; " +
				"END;");
		createReadNotesTable();
		createSearchKeyWordTable();
		createDotKeyTable();
		createPopWindowTable();
		createMultiPurposeDialogTable();
	}
	
	private void createSearchKeyWordTable() {
		database.execSQL("CREATE TABLE IF NOT EXISTS SearchKeyWord("+
				"[id]INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"[name] TEXT, [flag] INT, [weight] INT, [code] INT, [py] TEXT)");
	}
	
	private void createReadNotesTable() {
		database.execSQL("CREATE TABLE IF NOT EXISTS ReadNotes("+
				"[noteId] INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"[bookId] TEXT, [pId] INT, [segId] INT," +
				" [beginIndex] INT, [endIndex] INT," +
				" [content] TEXT, [colorType] INT," +
				" [noteDate] INTEGER, [remark] TEXT," +
				"[percent] REAL, [charIndexInChapter] INT,[bookType] INT)");
		// Unique over bookId, pId, segId, beginIndex and endIndex. insertNote's REPLACE depends on
		// this index to overwrite a note covering the same range instead of adding a second row.
		database.execSQL("CREATE UNIQUE INDEX [ReadNote2_INDEX] ON [ReadNotes]([bookId]  DESC," +
				"[pId]  DESC," +
				"[segId]  DESC," +
				"[beginIndex]  DESC," +
				"[endIndex]  DESC)");
	}
	
	private void createDotKeyTable(){
		database.execSQL("CREATE TABLE IF NOT EXISTS dotKey("
				+ "[id]INTEGER PRIMARY KEY AUTOINCREMENT, [dotKey] TEXT )");
	}
	
	/**
	 * existsPopup, updatePopup and insertPopup identify rows by popid plus type; none of them
	 * looks rows up by the autoincrement id.
	 */
	private void createPopWindowTable(){
		database.execSQL("CREATE TABLE IF NOT EXISTS popWindowInfos("
				+ "[id]INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "[popid] INT, "
				+ "[show] INT,"
				+ "[type] INT,"
				+ "[leftText] TEXT,"
				+ "[rightText] TEXT,"
				+ "[leftAction] TEXT,"
				+ "[rightAction] TEXT,"
				+ "[imageSrc] TEXT,"
				+ "[imageAction] TEXT)");
		
	}
	
	private void createMultiPurposeDialogTable() {
		database.execSQL("CREATE TABLE IF NOT EXISTS MultiPurposeDialogs("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"  //自增加的开关ID
				+ "[dialog_id] INT,"  //开关ID
				+ "[type] INT," //开关类型
				+ "[gg] TEXT," //GG号
				+ "[show_count] INT," //已显示次数
				+ "[limit_count] INT," //总共可显示次数
				+ "[left_action] TEXT,"
				+ "[left_text] TEXT,"
				+ "[right_action] TEXT,"
				+ "[right_text] TEXT,"
				+ "[image_action] TEXT,"
				+ "[image_src] TEXT,"
				+ "[no_longer_display] TEXT,"   //填写0或则1，0表示不用屏蔽此对话框
				+ "[insert_date] TEXT,"   //对话框首次插入数据库的日期
				+ " [expire_time] TEXT)");  //过期的天数
	}

	/**
	 * Looks up the book under the GlobalVar ggnum with bk_type 8, 6 or 7; the repeated 7 only adds
	 * a duplicate OR term. If nothing matches and the product type is not "src", it retries under
	 * ggnum "999" with type 6 only. The returned filePath keeps its "ggbooknet/" prefix because
	 * queryBook does not strip it.
	 */
	public BookRecord findBook(int ggBookId) {
		BookRecord book = queryBook(ggBookId, GlobalVar.getGGNum(), new int[] {8, 6, 7, 7});
		if (book == null && !"src".equals(GlobalVar.getProductType()))
			book = queryBook(ggBookId, "999", new int[] {6});
		return book;
	}
	
	/**
	 * Same two-step lookup for types 9 or 16, with a fallback under "999" restricted to type 9.
	 */
	public BookRecord findBookOfTypes9And16(int ggBookId) {
		BookRecord book = queryBook(ggBookId, GlobalVar.getGGNum(), new int[] {9, 16});
		if (book == null && !"src".equals(GlobalVar.getProductType()))
			book = queryBook(ggBookId, "999", new int[] {9});
		return book;
	}
	
	/**
	 * Same two-step lookup for types 17 or 18, with a fallback under "999" restricted to type 17.
	 */
	public BookRecord findBookOfTypes17And18(int ggBookId) {
		BookRecord book = queryBook(ggBookId, GlobalVar.getGGNum(), new int[] {17, 18});
		if (book == null && !"src".equals(GlobalVar.getProductType()))
			book = queryBook(ggBookId, "999", new int[] {17});
		return book;
	}
	
	/**
	 * Selects by the path "ggbooknet/<id>", a ggnum and an optional type filter, and maps only the
	 * first matching row to a BookRecord. Returns null when no row matches.
	 */
	private BookRecord queryBook(int ggBookId, String ggNum, int... types) {
		String typeSql = "";
		// Two or more types become one parenthesised OR group: the first opens it, middle ones add
		// "or" terms and the last closes it. For example, {9, 16} gives " and ( bk_type = '9' or
		// bk_type = '16' )". A null or empty array adds no type filter.
		if (types != null && types.length > 1) {
			for (int i = 0; i < types.length; i++) {
				if (i == 0)
					typeSql = typeSql + " and ( bk_type = '" + types[i] +"'";
				if (i > 0 && i <types.length -1) { 
					typeSql = typeSql + " or bk_type = '" + types[i] +"'";
				} 
				if (i == types.length - 1) {
					typeSql = typeSql + " or bk_type = '" + types[i] +"'" + " )";
				} 
			}
		} else if (types != null && types.length == 1) {
			typeSql = "and bk_type = '" + types[0] + "'";
		}

		String path = "ggbooknet/" + ggBookId;
		Cursor cursor = database.rawQuery("SELECT * FROM Books " +
				"WHERE bk_path = '" + path + "' and ggnum = '" + ggNum + "'" + typeSql,
				null);
		BookRecord book = null;
		// Indexes follow the column order of Books in createBaseTables, from bk_id at 0 to ggnum
		// at 18. Adding or reordering columns means changing this mapping and its copies in
		// findBookById and queryBooks.
		if (cursor.moveToNext()) {
			book = new BookRecord();
			book.id = cursor.getInt(0);
			book.bcId = cursor.getInt(1);
			book.name = cursor.getString(2);
			book.filePath = cursor.getString(3);
			book.type = cursor.getInt(4);
			book.coverPath = cursor.getString(5);
			book.readTime = StatementUtil.readDate(cursor, 6);
			book.readText = cursor.getString(7);
			book.chapterId = cursor.getInt(8);
			book.charIndex = cursor.getInt(9);
			book.progress = cursor.getFloat(10);
			book.nameOrder = cursor.getInt(11);
			book.pinyin = cursor.getString(12);
			book.coverLoadState = cursor.getInt(13);
			book.segmentId = cursor.getInt(14);
			book.kind = cursor.getInt(15);
			book.existBookmark = cursor.getInt(16);
			book.zoom = cursor.getFloat(17);
			book.ggNum = cursor.getString(18);
		}
		cursor.close();
		return book;
	}
	
	/**
	 * Fetches by primary key and, unlike queryBook, strips the "ggbooknet/" prefix before
	 * returning. Returns null when no row has that id.
	 */
	public BookRecord findBookById(long id) {
		Cursor cursor = database.rawQuery(
			"SELECT * FROM Books WHERE bk_id = '" + id + "'", null);
		BookRecord book = null;
		if (cursor.moveToNext()) {
			book = new BookRecord();
			book.id = cursor.getInt(0);
			book.bcId = cursor.getInt(1);
			book.name = cursor.getString(2);
			book.filePath = cursor.getString(3);
			book.type = cursor.getInt(4);
			book.coverPath = cursor.getString(5);
			book.readTime = StatementUtil.readDate(cursor, 6);
			book.readText = cursor.getString(7);
			book.chapterId = cursor.getInt(8);
			book.charIndex = cursor.getInt(9);
			book.progress = cursor.getFloat(10);
			book.nameOrder = cursor.getInt(11);
			book.pinyin = cursor.getString(12);
			book.coverLoadState = cursor.getInt(13);
			book.segmentId = cursor.getInt(14);
			book.kind = cursor.getInt(15);
			book.existBookmark = cursor.getInt(16);
			book.zoom = cursor.getFloat(17);
			book.ggNum = cursor.getString(18);
			stripBookPathPrefix(book);
		}
		cursor.close();
		return book;
	}
	
	public long insertBook(BookRecord record) {
		String ggnum = record.ggNum;
		// A missing ggnum is filled in: types that Book.isValidFormat accepts get "123", and all
		// other types get the GlobalVar ggnum. The result is the new row id from executeInsert, or
		// -1 when OR IGNORE skips the row.
		if (ggnum == null || ggnum.length() == 0) {
			if (Book.isValidFormat(record.type))
				ggnum = "123";
			else
				ggnum = GlobalVar.getGGNum();
		}
		return insertBook(record, ggnum);
	}
	
	/**
	 * Compiled once, then reused. Binding and executing under the instance lock keeps concurrent
	 * callers from overwriting each other's parameters. The other statement fields below follow
	 * the same pattern.
	 */
	SQLiteStatement insertBookStmt = null;
	private synchronized long insertBook(BookRecord record, String ggnum) {
		if (insertBookStmt == null)
			insertBookStmt = database.compileStatement(
				"INSERT OR IGNORE INTO Books (" +
					"bc_id," +
					"bk_name," +
					"bk_path," +
					"bk_type," +
					"cover_path," +
					"rd_time," +
					"rd_text," +
					"rd_chapterId," +
					"rd_charIndex," +
					"rd_progress," +
					"name_order," +
					"pinyin," +
					"coverLoadState," +
					"rd_segmentId," +
					"bk_kind," +
					"exist_bm," +
					"zoom," +
					"ggnum) " +
				"VALUES (" +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?)"
		);
		// The 18 placeholders follow the column list in order; bk_id is left out so SQLite assigns
		// it.
		insertBookStmt.bindLong(1, record.bcId);
		StatementUtil.bindText(insertBookStmt, 2, record.name);
		// bindString throws IllegalArgumentException on null, so record.filePath must be set. The
		// other text columns go through StatementUtil.bindText.
		insertBookStmt.bindString(3, record.filePath);
		insertBookStmt.bindLong(4, record.type);
		StatementUtil.bindText(insertBookStmt, 5, record.coverPath);
		StatementUtil.bindDate(insertBookStmt, 6, record.readTime);
		StatementUtil.bindText(insertBookStmt, 7, record.readText);
		insertBookStmt.bindLong(8, record.chapterId);
		insertBookStmt.bindLong(9, record.charIndex);
		insertBookStmt.bindDouble(10, record.progress);
		insertBookStmt.bindLong(11, record.nameOrder);
		StatementUtil.bindText(insertBookStmt, 12, record.pinyin);
		insertBookStmt.bindLong(13, record.coverLoadState);
		insertBookStmt.bindLong(14, record.segmentId);
		insertBookStmt.bindLong(15, record.kind);
		insertBookStmt.bindLong(16, record.existBookmark);
		insertBookStmt.bindDouble(17, record.zoom);
		StatementUtil.bindText(insertBookStmt, 18, ggnum);
		return insertBookStmt.executeInsert();
	}
	
	/**
	 * Removes one leading "ggbooknet/" so callers see the bare network id. filePath must not be
	 * null, or startsWith throws.
	 */
	private void stripBookPathPrefix(BookRecord book) {
		if (book.filePath.startsWith("ggbooknet/"))
			book.filePath = book.filePath.substring("ggbooknet/".length());
	}
	
	SQLiteStatement updateBookStmt = null;
	/**
	 * Updates the row matching "ggbooknet/<id>", the current GlobalVar ggnum and the given type.
	 * bindString rejects null, so name and GlobalVar.getGGNum() must both be non-null.
	 */
	public synchronized void updateBookRecord(String name, int id, int type, int chapterId, int coversstate, int charIndex, Date date) {
		String path = "ggbooknet/" + id;
		if (updateBookStmt == null)
			updateBookStmt = database.compileStatement(
					"UPDATE OR IGNORE Books " +
					"SET bk_name = ?," +
					"rd_chapterId = ?, " +
					"rd_charIndex = ?, " +
					"rd_time = ?," +
					"coverLoadState = ? " +
					"WHERE bk_path = ? AND ggnum = ? AND bk_type = ?"
			);
		updateBookStmt.bindString(1, name);
		updateBookStmt.bindLong(2, chapterId);
		updateBookStmt.bindLong(3, charIndex);
		StatementUtil.bindDate(updateBookStmt, 4, date);
		updateBookStmt.bindLong(5, coversstate);
		updateBookStmt.bindString(6, path);
		updateBookStmt.bindString(7, GlobalVar.getGGNum());
		updateBookStmt.bindLong(8, type);
		updateBookStmt.execute();
	}
	
	SQLiteStatement updateCoverPathStmt = null;
	/**
	 * Sets cover_path on every row for this id and type whose ggnum is not 999, so rows under
	 * several other ggnum values all change together. coverPath must be non-null.
	 */
	public synchronized void updateCoverPath(String ggBookId, String coverPath, int bookType) {
		String path = "ggbooknet/" + ggBookId;
		if (updateCoverPathStmt == null)
			updateCoverPathStmt = database.compileStatement(
					"UPDATE OR IGNORE Books SET cover_path = ? WHERE bk_path = ? and ggnum != 999 and bk_type = ?"
			);
		updateCoverPathStmt.bindString(1, coverPath);
		updateCoverPathStmt.bindString(2, path);
		updateCoverPathStmt.bindLong(3, bookType);
		updateCoverPathStmt.execute();
	}
	
	SQLiteStatement updateBookNameStmt = null;
	/**
	 * Renames every row for this id and type whose ggnum is not 999. bookName must be non-null
	 * because bindString rejects null.
	 */
	public synchronized void updateBookName(String ggBookId, String bookName, int bookType) {
		String path = "ggbooknet/" + ggBookId;
		if (updateBookNameStmt == null)
			updateBookNameStmt = database.compileStatement(
					"UPDATE OR IGNORE Books SET bk_name = ? WHERE bk_path = ? and ggnum != 999 and bk_type = ?"
			);
		updateBookNameStmt.bindString(1, bookName);
		updateBookNameStmt.bindString(2, path);
		updateBookNameStmt.bindLong(3, bookType);
		updateBookNameStmt.execute();
	}
	
	SQLiteStatement readingHistoryStmt = null;
	/**
	 * Order matters: the shelf item is saved first, then the Books row, and LastReads is refreshed
	 * only if that update does not throw. A SQLiteFullException is logged and swallowed, which
	 * leaves LastReads unchanged after the shelf save has already happened. text must be non-null
	 * because bindString rejects null.
	 */
	public synchronized void updateReadingHistory(long id, String text, int chapterId, int charIndex, float progress, int segmentId) {
		Logger.debug("updateReadingHistory:bk_id = " + id + "rd_text = " + text);
		BookShelfDao.getInstance().updateShelfItem(id).save();
		if (readingHistoryStmt == null)
			readingHistoryStmt = database.compileStatement(
					"UPDATE OR IGNORE Books " +
					"SET rd_chapterId = ?, rd_segmentId = ?, rd_charIndex = ?, rd_progress = ?, rd_text = ?, rd_time = ? " +
					"WHERE bk_id = ?"
			);
		readingHistoryStmt.bindLong(1, chapterId);
		readingHistoryStmt.bindLong(2, segmentId);
		readingHistoryStmt.bindLong(3, charIndex);
		readingHistoryStmt.bindDouble(4, progress);
		readingHistoryStmt.bindString(5, text);
		// rd_time becomes now. queryBooks sorts on this column, so the book just read moves to the
		// top of the shelf list.
		StatementUtil.bindDate(readingHistoryStmt, 6, new Date());
		readingHistoryStmt.bindLong(7, id);
		try {
			readingHistoryStmt.execute();
			refreshLastRead(id);
		} catch (SQLiteFullException e) {
			Logger.debug("SQLiteFullException:" + e.getMessage());
		}
	}
	
	SQLiteStatement updateBookTypeStmt = null;
	public synchronized void updateBookType(long id,int newBookType){
		if (updateBookTypeStmt == null)
			updateBookTypeStmt = database.compileStatement(
					"UPDATE OR IGNORE Books SET bk_type = ? WHERE bk_id = ?"
			);
		updateBookTypeStmt.bindLong(1, newBookType);
		updateBookTypeStmt.bindLong(2, id);
		updateBookTypeStmt.execute();
	}
	
	SQLiteStatement updateChapterSegmentStmt = null;
	public synchronized void updateChapterSegment(long id, int chapterId, int segmentId) {
		if (updateChapterSegmentStmt == null)
			updateChapterSegmentStmt = database.compileStatement(
					"UPDATE OR IGNORE Books SET rd_chapterId = ?, rd_segmentId = ? WHERE bk_id = ?"
			);
		updateChapterSegmentStmt.bindLong(1, chapterId);
		updateChapterSegmentStmt.bindLong(2, segmentId);
		updateChapterSegmentStmt.bindLong(3, id);
		updateChapterSegmentStmt.execute();
	}
	
	SQLiteStatement deleteBookStmt = null;
	/**
	 * The two BEFORE DELETE triggers also remove this book's Bookmarks and LastReads rows.
	 * ReadNotes rows stay, and deleteNotesByBook removes those separately.
	 */
	public synchronized void deleteBook(int id) {
		if (deleteBookStmt == null)
			deleteBookStmt = database.compileStatement("DELETE FROM Books WHERE bk_id = ?");
		deleteBookStmt.bindLong(1, id);
		deleteBookStmt.execute();
	}
	
	SQLiteStatement updateCoverLoadStateStmt = null;
	/**
	 * Matches only path and type, so rows under every ggnum change, including 999.
	 */
	public synchronized void updateCoverLoadState(String ggBookId, int coversstate, int bookType) {
		String path = "ggbooknet/" + ggBookId;
		if (updateCoverLoadStateStmt == null)
			updateCoverLoadStateStmt = database.compileStatement(
					"UPDATE OR IGNORE Books " +
					"SET coverLoadState = ? " +
					"WHERE bk_path =? and bk_type = ?"
			);
		updateCoverLoadStateStmt.bindLong(1, coversstate);
		updateCoverLoadStateStmt.bindString(2, path);
		updateCoverLoadStateStmt.bindLong(3, bookType);
		updateCoverLoadStateStmt.execute();
	}
	
	public List<BookRecord> getShelfBooks() {
		return queryShelfBooks();
	}
	
	private List<BookRecord> queryShelfBooks() {
		// Lists rows whose ggnum is "123" or the current GlobalVar value; these are the two values
		// insertBook assigns when a record has none.
		String where = "where ggnum = '123' or ggnum = '" + GlobalVar.getGGNum() + "'";
		return queryBooks(where, true);
	}

	/**
	 * where is pasted verbatim before ORDER BY, so it must include the WHERE keyword. Rows come
	 * newest read first. With filterNote set, types 8 and 16 are dropped, and kept rows have their
	 * path prefix stripped.
	 */
	private List<BookRecord> queryBooks(String where, boolean filterNote) {
		List<BookRecord> result = new ArrayList<BookRecord>();
		Cursor cursor = database.rawQuery("SELECT * FROM Books " + where +
				" ORDER BY rd_time DESC", null);
		while (cursor.moveToNext()) {
			BookRecord book = new BookRecord();
			book.id = cursor.getInt(0);
			book.bcId = cursor.getInt(1);
			book.name = cursor.getString(2);
			book.filePath = cursor.getString(3);
			book.type = cursor.getInt(4);
			book.coverPath = cursor.getString(5);
			book.readTime = StatementUtil.readDate(cursor, 6);
			book.readText = cursor.getString(7);
			book.chapterId = cursor.getInt(8);
			book.charIndex = cursor.getInt(9);
			book.progress = cursor.getFloat(10);
			book.nameOrder = cursor.getInt(11);
			book.pinyin = cursor.getString(12);
			book.coverLoadState = cursor.getInt(13);
			book.segmentId = cursor.getInt(14);
			book.kind = cursor.getInt(15);
			book.existBookmark = cursor.getInt(16);
			book.zoom = cursor.getFloat(17);
			book.ggNum = cursor.getString(18);
			if (filterNote && (book.type == 8 || book.type == 16))
				continue;
			stripBookPathPrefix(book);
			result.add(book);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Builds a book with kind 1 and path "ggbooknet/<bookId>". coverPath replaces the record's
	 * cover only when non-empty; otherwise the record keeps what createRecord set from an empty
	 * URL. Unlike addBook, no shelf item is created here.
	 */
	public long createBook(int bookId, int bookType, String bookName, int chapterId, int coversstate, int charIndex, Date date, String coverPath) {
		String path = "ggbooknet/" + bookId;
		BookRecord book = createRecord(bookName, "", bookType);
		book.chapterId = chapterId;
		book.charIndex = charIndex;
		book.readTime = date;
		book.kind = 1;
		book.filePath = path;
		book.coverLoadState = coversstate;
		// 添加书籍时添加本地bookcover
		if (coverPath != null && coverPath.length() != 0) {
			book.coverPath = coverPath;
		}
		return insertBook(book);
	}
	
	public long addBook(int ggBookId, String title, String coverUrl) {
		return addBook(ggBookId, title, coverUrl, 6);
	}
	
	/**
	 * Accepts only types 6 and 8 and returns 0 for any other type. findBook matches types 8, 6 and
	 * 7 whatever bookType is, so an existing row of any of those types returns its id with no
	 * insert. A new row gets kind 1 and a shelf item keyed by the new id.
	 */
	public long addBook(int ggBookId, String title, String coverUrl, int bookType) {
		if (bookType != 6 && bookType != 8)
			return 0;
		BookRecord book = findBook(ggBookId);
		if (book == null) {
			String path = "ggbooknet/" + ggBookId;
			book = newBookRecord(ggBookId, title, path, coverUrl, bookType);
			book.kind = 1;
			long id = insertBook(book);
			BookShelfDao.getInstance().addShelfItem(id).save();
			return id;
		}
		return book.id;
	}
	
	public BookRecord newBookRecord(int ggBookId, String title, String path, String coverUrl, int bookType) {
		BookRecord book = new BookRecord(ggBookId, title, path, coverUrl, bookType, 0, null, 0);
		return book;
	}
	
	public BookRecord createRecord(String name, String coverUrl, int bookType) {
		BookRecord book = new BookRecord(name, coverUrl, bookType);
		return book;
	}
	
	SQLiteStatement insertBookmarkStmt = null;
	/**
	 * Parameters map to columns as chId to rd_chapterId, crIn to rd_charIndex, sId to rd_segmentId
	 * and rdProg to rd_progress. estab_time is set to now, and getSection orders bookmarks by it.
	 */
	public synchronized long addBookmark(int bkId, int chId, int sId, int crIn, float rdProg, String text) {
		if (insertBookmarkStmt == null)
			insertBookmarkStmt = database.compileStatement(
					"INSERT OR IGNORE INTO Bookmarks " +
					"(bk_id, estab_time, rd_text, rd_chapterId, rd_charIndex, rd_progress, rd_segmentId) " +
					"VALUES (?,?,?,?,?,?,?)"
			);
		insertBookmarkStmt.bindLong(1, bkId);
		StatementUtil.bindDate(insertBookmarkStmt, 2, new Date());
		StatementUtil.bindText(insertBookmarkStmt, 3, text);
		insertBookmarkStmt.bindLong(4, chId);
		insertBookmarkStmt.bindLong(5, crIn);
		insertBookmarkStmt.bindDouble(6, rdProg);
		insertBookmarkStmt.bindLong(7, sId);
		return insertBookmarkStmt.executeInsert();
	}
	
	/**
	 * Passes the Bookmark's fields in addBookmark's argument order (chapter, segment, char index),
	 * which differs from the column order.
	 */
	public long insertBookmark(Bookmark b) {
		return addBookmark(b.bookId, b.chapterId, b.segmentId, b.charIndex,
				b.progress, b.text);
	}
	
	/**
	 * Returns null when no book has that id. Otherwise it returns a Section holding the book's
	 * bookmarks, newest first, read by column index: 0 bm_id, 2 estab_time, 3 rd_text, 4 chapter,
	 * 5 char index, 6 progress, 7 segment.
	 */
	public Section getSection(int bkId) {
		Section section = null;
		BookRecord book = findBookById(bkId);
		if (book != null) {
			// findBookById has already removed one leading prefix; this removes a second one if
			// the stored path carried it twice.
			String path = book.filePath;
			if (path.startsWith("ggbooknet/"))
				path = path.substring("ggbooknet/".length());
			section = new Section(bkId, book.name, path, book.type, book.kind);
			Cursor cursor = database.rawQuery(
					"SELECT * FROM Bookmarks WHERE bk_id = '" + bkId + "'" +
					"ORDER BY estab_time DESC", null);
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String text = cursor.getString(3);
				Date date = StatementUtil.readDate(cursor, 2);
				int chapterId = cursor.getInt(4);
				int segmentId = cursor.getInt(7);
				int charIndex = cursor.getInt(5);
				float progress = cursor.getFloat(6);
				section.addItem(new Bookmark(id, text, date, chapterId, charIndex, progress, segmentId));
			}
			cursor.close();
		}
		return section;
	}
	
	SQLiteStatement deleteBookmarkStmt = null;
	public synchronized void deleteBookmark(long id) {
		if (deleteBookmarkStmt == null)
			deleteBookmarkStmt = database.compileStatement("DELETE FROM Bookmarks WHERE bm_id = ?");
		deleteBookmarkStmt.bindLong(1, id);
		deleteBookmarkStmt.execute();
	}
	
	/**
	 * Returns null, not an empty list, when LastReads has no rows. Otherwise it returns visible
	 * books newest-read first; ids whose book is missing or not visible are skipped but keep their
	 * LastReads rows.
	 */
	public List<BookRecord> getLastReadBooks() {
		List<BookRecord> books = new ArrayList<BookRecord>();
		List<Integer> ids = getLastReadIds();
		if (ids == null || ids.size() == 0)
			return null;
		for (int i = 0; i < ids.size(); i++) {
			BookRecord book = findBookById(ids.get(i));
			if (isVisible(book)) {
				books.add(book);
			}
		}
		// Caps the list at 15. For example, with 18 visible books, entries 15, 16 and 17 (the
		// three oldest) lose their LastReads rows, and the list is then rebuilt from the table
		// with 15 books. Records with id 0 are skipped.
		int numOfshow = 15;
		if (books.size() > numOfshow){
			BookRecord bookTemp=null;
			for (int i = numOfshow; i < books.size(); i++) {
				bookTemp = books.get(i);
				if (bookTemp!=null && bookTemp.id!=0) {
					deleteLastRead(bookTemp.id);
				}
			}
			List<Integer> newids = getLastReadIds();
			books.clear();
			for (int j = 0; j < newids.size(); j++){
				BookRecord book = findBookById(newids.get(j));
				if (isVisible(book) ){
					books.add(book);
				}
			}
		}
		return books;
	}
	
	/**
	 * A book is visible when its ggnum is "999", "123" or equal to the GlobalVar ggnum. A null
	 * book is never visible, and a null GlobalVar ggnum leaves only the first two values.
	 */
	private boolean isVisible(BookRecord book) {
		if (book == null) {
			return false;
		}
		return "999".equals(book.ggNum)
				|| "123".equals(book.ggNum)
				|| (GlobalVar.getGGNum() != null && GlobalVar
						.getGGNum().equals(book.ggNum));
	}

	private List<Integer> getLastReadIds() {
		List<Integer> value = new ArrayList<Integer>();
		Cursor cursor = database.rawQuery(
				"SELECT lr_bk_id FROM LastReads ORDER BY lr_time DESC", null);
		while (cursor.moveToNext()) {
			value.add(cursor.getInt(0));
		}
		cursor.close();
		return value;
	}
	
	/**
	 * Inserts a LastReads row dated now when the book has none; otherwise it moves the existing
	 * lr_time to now. num holds the cursor's row count only when at least one row exists.
	 */
	private void refreshLastRead(long id) {
		Cursor cursor = database.rawQuery(
				"SELECT * FROM LastReads WHERE lr_bk_id = '" + id + "'", null);
		int num = 0;
		if (cursor.moveToNext()) {
			num = cursor.getCount();
		}
		cursor.close();
		if (num == 0) {
			insertLastRead(id, new Date());
		} else {
			updateLastRead(id);
		}
	}
	
	SQLiteStatement insertLastReadStmt = null;
	/**
	 * lr_time comes from date. The result is the new row id, or -1 if the insert is ignored.
	 */
	public synchronized long insertLastRead(long id, Date date) {
		if (insertLastReadStmt == null)
			insertLastReadStmt = database.compileStatement(
					"INSERT OR IGNORE INTO LastReads (lr_time, lr_bk_id) VALUES (?,?)");
		StatementUtil.bindDate(insertLastReadStmt, 1, date);
		insertLastReadStmt.bindLong(2, id);
		return insertLastReadStmt.executeInsert();
	}
	
	SQLiteStatement deleteLastReadStmt = null;
	/**
	 * Removes every LastReads row for that book id.
	 */
	public synchronized void deleteLastRead(int bkId) {
		if (deleteLastReadStmt == null)
			deleteLastReadStmt = database.compileStatement("DELETE FROM LastReads WHERE lr_bk_id = ?");
		deleteLastReadStmt.bindLong(1, bkId);
		deleteLastReadStmt.execute();
	}
	
	SQLiteStatement updateLastReadStmt = null;
	private synchronized void updateLastRead(long id) {
		if (updateLastReadStmt == null)
			updateLastReadStmt = database.compileStatement(
					"UPDATE OR IGNORE LastReads " +
					"SET lr_time = ? " +
					"WHERE lr_bk_id = ?");
		StatementUtil.bindDate(updateLastReadStmt, 1, new Date());
		updateLastReadStmt.bindLong(2, id);
		updateLastReadStmt.execute();
	}

	/**
	 * Rows are matched by code equal to ggnum. The parameter, not the stored code column (index
	 * 4), is what each HotSearch receives.
	 */
	public List<HotSearch> getHotSearches(int ggnum) {
		List<HotSearch> result = new ArrayList<HotSearch>();
		Cursor cursor = database.rawQuery(
				"SELECT * FROM HotSearch WHERE code = '" + ggnum + "'", null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String name = cursor.getString(1);
			int type = cursor.getInt(2);
			int hot = cursor.getInt(3);
			String py = cursor.getString(5);
			result.add(new HotSearch(id, name, type, hot, ggnum, py));
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns only rows with flag 0, highest weight first. Any exception is printed and swallowed,
	 * and the list built so far is returned, possibly empty.
	 */
	public List<SearchKeyWord> getSearchKeyWords(int ggnum) {
		List<SearchKeyWord> result = new ArrayList<SearchKeyWord>();
		try {
			Cursor cursor = database.rawQuery(
					"SELECT * FROM SearchKeyWord WHERE code = '" + ggnum + "'  AND flag='0' ORDER BY weight DESC", null);
			while (cursor.moveToNext()) {
				String name = cursor.getString(1);
				int flag = cursor.getInt(2);
				int weight = cursor.getInt(3);
				String py = cursor.getString(5);
				result.add(new SearchKeyWord(name, flag, weight, ggnum, py));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	SQLiteStatement insertReadNoteStmt = null;
	/**
	 * REPLACE, together with the unique index on bookId, pId, segId, beginIndex and endIndex,
	 * overwrites a note covering the same range instead of failing. noteDate is set to now, not to
	 * the note's own time. Returns the row id, or -1 when any exception is swallowed.
	 */
	public synchronized long insertNote(NoteInfo info) {
		long result = -1;
		try {
			if (insertReadNoteStmt == null)
				insertReadNoteStmt = database.compileStatement(
						"REPLACE INTO ReadNotes " +
						"(bookId, pId, segId, beginIndex, endIndex, content, " +
						"colorType, noteDate, remark,percent, " +
						"charIndexInChapter,bookType) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
				);
			StatementUtil.bindText(insertReadNoteStmt, 1, info.getBookId());
			insertReadNoteStmt.bindLong(2, info.getPId());
			insertReadNoteStmt.bindLong(3, info.getSegId());
			insertReadNoteStmt.bindLong(4, info.getBeginIndex());
			insertReadNoteStmt.bindLong(5, info.getEndIndex());
			StatementUtil.bindText(insertReadNoteStmt, 6, info.getContent());
			insertReadNoteStmt.bindLong(7, info.getColorType());
			StatementUtil.bindDate(insertReadNoteStmt, 8, new Date());
			StatementUtil.bindText(insertReadNoteStmt, 9, info.getRemark());
			insertReadNoteStmt.bindDouble(10, info.getPercent());
			insertReadNoteStmt.bindLong(11, info.getCharIndexInChapter());
			// The bookType column receives getSyncStatus(). deleteNote matches bookType against
			// its type argument, updateNote against getSyncStatus(), and the readers load column
			// 12 back through setSyncStatus, so these values must stay consistent.
			insertReadNoteStmt.bindLong(12, info.getSyncStatus());
			result = insertReadNoteStmt.executeInsert();
		} catch (Exception e) {}
		return result;		
	}
	
	SQLiteStatement deleteReadNoteStmt = null;
	/**
	 * Matches range, bookId, pId and bookType but not segId, so rows that differ only in segment
	 * are all deleted. Exceptions are swallowed.
	 */
	public synchronized void deleteNote(String bookId, int type, int pId, int begin, int end) {
		try {
			if (deleteReadNoteStmt == null)
				deleteReadNoteStmt = database.compileStatement(
						"DELETE FROM ReadNotes " +
						"WHERE beginIndex =? " +
						"AND endIndex=? AND bookId=? " +
						"AND pId=? AND bookType=?");
			deleteReadNoteStmt.bindLong(1, begin);
			deleteReadNoteStmt.bindLong(2, end);
			StatementUtil.bindText(deleteReadNoteStmt, 3, bookId);
			deleteReadNoteStmt.bindLong(4, pId);
			deleteReadNoteStmt.bindLong(5, type);
			deleteReadNoteStmt.execute();
		} catch (Exception e) {}
	}
	
	SQLiteStatement updateReadNoteStmt = null;
	/**
	 * Changes date, remark and color of the note matching range, bookId, pId and bookType. A null
	 * remark makes bindString throw, the empty catch swallows it, and nothing is updated.
	 */
	public synchronized void updateNote(NoteInfo info) {
		try {
			if (updateReadNoteStmt == null)
				updateReadNoteStmt = database.compileStatement(
						"UPDATE OR IGNORE ReadNotes " +
						"SET noteDate = ?, remark = ?, colorType = ? " +
						"WHERE beginIndex = ? AND endIndex = ? AND bookId = ? " +
						"AND pId = ? AND bookType=?"
				);
			StatementUtil.bindDate(updateReadNoteStmt, 1, info.getCreateTime());
			updateReadNoteStmt.bindString(2, info.getRemark());
			updateReadNoteStmt.bindLong(3, info.getColorType());
			updateReadNoteStmt.bindLong(4, info.getBeginIndex());
			updateReadNoteStmt.bindLong(5, info.getEndIndex());
			StatementUtil.bindText(updateReadNoteStmt, 6, info.getBookId());
			updateReadNoteStmt.bindLong(7, info.getPId());
			updateReadNoteStmt.bindLong(8, info.getSyncStatus());
			updateReadNoteStmt.execute();
		} catch (Exception e) {}
	}
	
	/**
	 * whereClause is appended as raw SQL after "WHERE 1=1 ", so it should start with AND, OR or
	 * ORDER BY. A NoteInfo is always returned: left untouched when nothing matches or an error
	 * occurs, and holding the last row's values when several rows match.
	 */
	public NoteInfo queryNote(String whereClause) {
		NoteInfo note = new NoteInfo();
		String sql = "SELECT * FROM ReadNotes WHERE 1=1 ";
		sql += whereClause;
		try {
			Cursor cursor = database.rawQuery(sql, null);
			while(cursor.moveToNext()){
				note.setNoteId(cursor.getInt(0));
				note.setBookId(cursor.getString(1));
				note.setPId(cursor.getInt(2));
				note.setSegId(cursor.getInt(3));
				note.setBeginIndex(cursor.getInt(4));
				note.setEndIndex(cursor.getInt(5));
				note.setContent(cursor.getString(6));
				note.setColorType(cursor.getInt(7));
				note.setCreateTime(StatementUtil.readDate(cursor, 8));
				note.setRemark(cursor.getString(9));
				note.setPercent(cursor.getFloat(10));
				note.setCharIndexInChapter(cursor.getInt(11));
				note.setSyncStatus(cursor.getInt(12));
			}
			cursor.close();
		} catch(Exception e){			
		}
		return note;
	}
	
	/**
	 * A pId of -1 selects all of the book's notes, ordered by pId, percent and beginIndex; any
	 * other pId restricts to that pId, ordered by beginIndex. bookId goes in as a bound argument
	 * and is copied into each note, so column 1 is not read.
	 */
	public List<NoteInfo> getNotes(String bookId, int pId) {
		List<NoteInfo> infoList = new ArrayList<NoteInfo>();
		try {
			String sql = "";
			if(pId == -1) {
				sql = "SELECT * FROM ReadNotes " +
					"WHERE bookId = ? " +
					"ORDER BY pId,percent,beginIndex ";
			} else {
				sql = "SELECT * FROM ReadNotes " +
					"WHERE bookId = ? AND pId=" + pId + " " +
					"ORDER BY beginIndex";
			}
			Cursor cursor = database.rawQuery(sql, new String[] {bookId});
			while (cursor.moveToNext()) {
				NoteInfo info = new NoteInfo(bookId);
				info.setNoteId(cursor.getInt(0));
				info.setPId(cursor.getInt(2));
				info.setSegId(cursor.getInt(3));
				info.setBeginIndex(cursor.getInt(4));
				info.setEndIndex(cursor.getInt(5));
				info.setContent(cursor.getString(6));
				info.setColorType(cursor.getInt(7));
				info.setCreateTime(StatementUtil.readDate(cursor, 8));
				info.setRemark(cursor.getString(9));
				info.setPercent(cursor.getFloat(10));
				info.setCharIndexInChapter(cursor.getInt(11));
				info.setSyncStatus(cursor.getInt(12));
				infoList.add(info);
			}
			cursor.close();
		} catch (Exception e) {}
		return infoList;
	}
	
	public void deleteNotesByBook(String bookId) {
		try {
			String sql = "DELETE FROM ReadNotes WHERE bookId = ?";
			database.execSQL(sql, new Object[] {bookId});
		} catch (Exception e) {}
	}
	
	/**
	 * 获取笔记对应的书籍列表
	 */
	public List<ResourceItem> getNoteBooks() {
		// Returns one item per book path that has notes under the current ggnum, most recent note
		// first, joining the text ReadNotes.bookId to Books.bk_id. id comes from bookId, url from
		// cover_path, sortOrder from the note count and imageUrl from the latest noteDate; column
		// 3 is not read.
		List<ResourceItem> books = new ArrayList<ResourceItem>();
		try {
			String sql = "SELECT a.bookId,b.bk_name," +
					"b.cover_path,max(b.ggnum) as ggnum" +
					",count(*) as noteTotal,max(noteDate)" +
					" as lastDetail FROM ReadNotes as a " +
					"JOIN Books as b on a.bookId = b.bk_id where b.ggnum = '" + 
					GlobalVar.getGGNum() +
					"' group by b.bk_path order by lastDetail DESC";
			Cursor cursor = database.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				ResourceItem book = new ResourceItem();
				book.id = cursor.getInt(0);
				book.name = cursor.getString(1);
				book.url = cursor.getString(2);
				book.sortOrder = cursor.getInt(4);
				book.imageUrl = cursor.getString(5);
				books.add(book);
			}
			cursor.close();
		} catch (Exception e) {}
		return books;
	}
	
	
	SQLiteStatement insertDotKeyStmt = null;
	public synchronized long addDotKey(String key) {
		// A null or empty key returns -1 without touching the database. An existing key returns
		// its current id, so repeated calls add no duplicate rows; otherwise the result is the new
		// row id.
		if (TextUtils.isEmpty(key))
			return -1;
		long id = findDotKey(key);
		if (id > 0)
			return id;
		if (insertDotKeyStmt == null)
			insertDotKeyStmt = database.compileStatement("INSERT OR IGNORE INTO dotKey (dotKey) VALUES (?)");
		StatementUtil.bindText(insertDotKeyStmt, 1, key);
		return insertDotKeyStmt.executeInsert();
	}
	
	/**
	 * Returns the id of the first row holding exactly this text, or -1.
	 */
	public synchronized long findDotKey(String key) {
		if (TextUtils.isEmpty(key))
			return -1;
		Cursor cursor = database.rawQuery(
				"SELECT * FROM dotKey WHERE dotKey = ?", new String[] {key});
		long result = -1;
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Deletes every row with show = 0 before inserting, so each batch replaces the unshown popups.
	 * Rows with other show values remain and, through existsPopup, block re-inserting the same
	 * popid and type. Returns how many inserts did not return -1; a null or empty list returns 0
	 * without deleting anything.
	 */
	public synchronized long addPopups(List<PopupWindowInfo> items) {
		long result = 0;
		if (items == null || items.size() == 0)
			return result;
		deleteHiddenPopups();
		for (PopupWindowInfo item : items) {
			long id = insertPopup(item);
			if (id != -1)
				result++;
		}
		return result;
	}
	
	SQLiteStatement deletePopupsStmt = null;
	private void deleteHiddenPopups() {
		if (deletePopupsStmt == null)
			deletePopupsStmt = database.compileStatement("DELETE FROM popWindowInfos WHERE show = 0");
		deletePopupsStmt.execute();
	}
	
	public List<PopupWindowInfo> getUnshownPopups() {
		List<PopupWindowInfo>  result = new ArrayList<PopupWindowInfo>();
		Cursor cursor = database.rawQuery(
				"SELECT * FROM popWindowInfos WHERE show = 0 ", null);
		// Uses if rather than a loop, so the list holds at most the first row with show = 0; the
		// row id in column 0 is not copied.
		if (cursor.moveToNext()) {
			PopupWindowInfo item = new PopupWindowInfo();
			item.setPopId(cursor.getInt(1));
			item.setShow(cursor.getInt(2));
			item.setType(cursor.getInt(3));
			item.setLeftText(cursor.getString(4));
			item.setRightText(cursor.getString(5));
			item.setLeftAction(cursor.getString(6));
			item.setRightAction(cursor.getString(7));
			item.setImageSrc(cursor.getString(8));
			item.setImageAction(cursor.getString(9));
			result.add(item);
		}
		cursor.close();
		return result;
	}
	
	SQLiteStatement updatePopupStmt = null;
	/**
	 * Null text fields are bound as "" because bindString rejects null. The row is found by popid
	 * and type, and type is written back with the same value, so this method cannot change it.
	 */
	public synchronized void updatePopup(PopupWindowInfo item) {
		if (item == null)
			return;
		if (updatePopupStmt == null)
			updatePopupStmt = database.compileStatement(
					"UPDATE OR IGNORE popWindowInfos " +
					"SET show =?, " +
					"type =?," +
					"leftText=?," +
					"rightText=?, " +
					"leftAction=?," +
					"rightAction=?," +
					"imageSrc=?," +
					"imageAction= ? " +
					"WHERE (popid = ? AND type = ?) "
			);
		updatePopupStmt.bindLong(1, item.getShow());
		updatePopupStmt.bindLong(2, item.getType());
		updatePopupStmt.bindString(3, item.getLeftText() == null? "" : item.getLeftText());
		updatePopupStmt.bindString(4, item.getRightText() == null? "" : item.getRightText());
		updatePopupStmt.bindString(5, item.getLeftAction() == null? "" : item.getLeftAction());
		updatePopupStmt.bindString(6, item.getRightAction() == null? "" : item.getRightAction());
		updatePopupStmt.bindString(7, item.getImageSrc() == null? "" : item.getImageSrc());
		updatePopupStmt.bindString(8, item.getImageAction() == null? "" : item.getImageAction());
		updatePopupStmt.bindLong(9, item.getPopId());
		updatePopupStmt.bindLong(10, item.getType());
		updatePopupStmt.execute();
	}
	
	SQLiteStatement insertPopupStmt = null;
	/**
	 * Returns -1 for a null item or for a popid and type pair already stored; otherwise it returns
	 * the new row id. Null strings are stored as "".
	 */
	public synchronized long insertPopup(PopupWindowInfo item) {
		long result = -1;
		if (item == null || existsPopup(item))
			return result;
		
		if (insertPopupStmt == null)
			insertPopupStmt = database.compileStatement(
					"INSERT OR IGNORE INTO popWindowInfos " +
					"(popid," +
					"show," +
					"type," +
					"leftText," +
					"rightText," +
					"leftAction," +
					"rightAction," +
					"imageSrc," +
					"imageAction) " +
					"VALUES (?,?,?,?,?,?,?,?,?)"
			);
		insertPopupStmt.bindLong(1, item.getPopId());
		insertPopupStmt.bindLong(2, item.getShow());
		insertPopupStmt.bindLong(3, item.getType());
		insertPopupStmt.bindString(4, item.getLeftText() == null? "" : item.getLeftText());
		insertPopupStmt.bindString(5, item.getRightText() == null? "" : item.getRightText());
		insertPopupStmt.bindString(6, item.getLeftAction() == null? "" : item.getLeftAction());
		insertPopupStmt.bindString(7, item.getRightAction() == null? "" : item.getRightAction());
		insertPopupStmt.bindString(8, item.getImageSrc() == null? "" : item.getImageSrc());
		insertPopupStmt.bindString(9, item.getImageAction() == null? "" : item.getImageAction());
		result = insertPopupStmt.executeInsert();
		return result;		
	}
	
	/**
	 * Counts rows with this popid and type; a null info gives false.
	 */
	public synchronized boolean existsPopup(PopupWindowInfo info) {
		if (info == null) {
			return false;
		}
		String sql = "SELECT * FROM popWindowInfos "
				+ "WHERE (popid = " + info.getPopId() 
				+ " AND type = " + info.getType()
				+ ")";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	SQLiteStatement updateMultiDialogStmt = null;
	/**
	 * Updates show_count, no_longer_display and insert_date on the row matching dialog_id, gg and
	 * type; no row is inserted when none matches. getInsertDate() and getGgNum() must be non-null
	 * because bindString rejects null.
	 */
	public synchronized void updateMultiPurposeDialog(MultiPurposeDialogInfo info) {
		if (info == null) {
			return;
		}
		
		Logger.log("SQL", "info : " + info.toString());
		if (updateMultiDialogStmt == null) {
			updateMultiDialogStmt = database.compileStatement(
					  "UPDATE OR IGNORE MultiPurposeDialogs " 
					+ "SET show_count=?, "
					+ "no_longer_display=?, "
					+ "insert_date=? "
					+ "WHERE dialog_id=? "
					+ "AND gg=? AND type=?");
		}
		
		updateMultiDialogStmt.bindLong(1, info.getShowCount()); // 更新showCount
		updateMultiDialogStmt.bindLong(2, info.getNoLongerDisplay());  // 更新"不再显示"
		updateMultiDialogStmt.bindString(3, info.getInsertDate());  // 更新"新插入时间"
		Logger.log("SQL", "新插入时间 : " + info.getInsertDate());
		updateMultiDialogStmt.bindLong(4, info.getDialogId()); // 更新dialog_id
		updateMultiDialogStmt.bindString(5, info.getGgNum());  // 更新gg号
		updateMultiDialogStmt.bindLong(6, info.getType()); // 更新dialogtype
		updateMultiDialogStmt.execute();
	}
}
