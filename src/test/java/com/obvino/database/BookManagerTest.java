package com.obvino.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.jb.text.reader.model.Bookmark;
import com.jb.text.reader.model.Section;
import com.obvino.GlobalVar;
import com.obvino.protocol.data.NoteInfo;
import com.obvino.protocol.data.ResourceItem;
import com.obvino.search.SearchKeyWord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.dao.BookShelfDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local books.db: what the app writes through BookManager is still there after a reopen. */
@RunWith(RobolectricTestRunner.class)
public class BookManagerTest {

    private BookManager db;

    @Before
    public void setUp() throws Exception {
        GlobalVar.setGGNum("1001");
        // BookShelfDao.save() stores the shelf list through BurnApp.getInstance(); the test
        // application is a plain one, so hand BurnApp a wrapper around it.
        BurnApp app = new BurnApp();
        set(ContextWrapper.class, app, "mBase", RuntimeEnvironment.getApplication());
        set(BurnApp.class, null, "instance", app);
        set(BookShelfDao.class, null, "dao", null);
        db = reopen();
    }

    @After
    public void tearDown() throws Exception {
        closeDatabase();
    }

    @Test
    public void shelfBooksAndBookmarksSurviveReopen() throws Exception {
        // A local file, as BookFragmentActivity imports it, and online books as the store adds them.
        long local = db.insertBook(db.createRecord("River Song", "/sdcard/books/river.txt", 2));
        long shelved = db.addBook(1234, "Hill Road", "http://covers.test/1234.png");
        long onlyRead = db.addBook(5678, "Sea Wind", "", 8);
        db.createBook(4321, 6, "Old Town", 12, 30, 5, new Date(1000L), "");
        db.updateBookType(onlyRead, 6);
        db.addBookmark((int) local, 3, 1, 120, 0.25f, "It was night");

        db = reopen();
        List<String> names = new ArrayList<String>();
        for (BookRecord book : db.getShelfBooks())
            names.add(book.name);
        assertEquals(4, names.size());
        assertTrue(names.contains("River Song") && names.contains("Hill Road")
                && names.contains("Sea Wind") && names.contains("Old Town"));

        BookRecord file = db.findBookById(local);
        assertEquals("/sdcard/books/river.txt", file.filePath);
        assertEquals(2, file.type);
        assertEquals("123", file.ggNum);
        BookRecord online = db.findBook(1234);
        assertEquals(shelved, online.id);
        assertEquals(6, online.type);
        assertEquals("http://covers.test/1234.png", online.coverPath);
        assertEquals("1234", db.findBookById(shelved).filePath);
        assertEquals(6, db.findBook(5678).type);
        BookRecord synced = db.findBook(4321);
        assertEquals(12, synced.chapterId);
        assertEquals(5, synced.charIndex);
        assertEquals(30, synced.coverLoadState);
        assertEquals(new Date(1000L), synced.readTime);

        Section section = db.getSection((int) local);
        assertEquals(1, section.items.size());
        Bookmark mark = section.items.get(0);
        assertEquals("It was night", mark.text);
        assertEquals(3, mark.chapterId);
        assertEquals(120, mark.charIndex);
        assertEquals(1, mark.segmentId);
        assertEquals(0.25f, mark.progress, 0f);

        // The shelf list that is synced to the server is kept in the preferences as JSON.
        set(BookShelfDao.class, null, "dao", null);
        BookShelfDao.getInstance().restore(RuntimeEnvironment.getApplication());
        assertEquals(1, BookShelfDao.getInstance().getShelfItem(shelved).status);
        assertEquals(2, BookShelfDao.getInstance().getShelfItems().size());

        db.deleteBookmark(mark.id);
        db.deleteBook((int) shelved);
        db = reopen();
        assertTrue(db.getSection((int) local).items.isEmpty());
        assertNull(db.findBook(1234));
        assertEquals(3, db.getShelfBooks().size());
    }

    @Test
    public void readingHistoryKeepsTheFifteenLatestBooks() throws Exception {
        long[] ids = new long[16];
        for (int i = 0; i < ids.length; i++)
            ids[i] = db.addBook(100 + i, "Book " + i, "", 6);
        for (int i = 0; i < 15; i++)
            read(ids[i], i);

        db = reopen();
        List<BookRecord> history = db.getLastReadBooks();
        assertEquals(15, history.size());
        assertEquals(ids[14], history.get(0).id);
        assertEquals(ids[0], history.get(14).id);
        assertEquals("page 14", history.get(0).readText);
        assertEquals(14, history.get(0).chapterId);

        read(ids[15], 15);
        db = reopen();
        history = db.getLastReadBooks();
        assertEquals(15, history.size());
        assertEquals(ids[15], history.get(0).id);
        assertEquals(ids[1], history.get(14).id);
        for (BookRecord book : history)
            assertFalse(book.id == ids[0]);
    }

    @Test
    public void notesAndSearchKeywordsSurviveReopen() throws Exception {
        long book = db.addBook(777, "Notes Book", "", 6);
        String bookId = String.valueOf(book);
        db.insertNote(note(bookId, 2, 10, 20, "first line"));
        db.insertNote(note(bookId, 3, 5, 9, "second line"));
        // Nothing in the app writes SearchKeyWord rows; they are put in the file directly.
        SQLiteDatabase file = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
        Object[][] rows = {{"tea", 0, 5}, {"moon", 0, 9}, {"hidden", 1, 20}};
        for (Object[] row : rows)
            file.execSQL("INSERT INTO SearchKeyWord (name, flag, weight, code, py) VALUES (?,?,?,?,?)",
                    new Object[] {row[0], row[1], row[2], 1001, row[0]});
        file.close();

        db = reopen();
        List<NoteInfo> notes = db.getNotes(bookId, -1);
        assertEquals(2, notes.size());
        assertEquals("first line", notes.get(0).getContent());
        assertEquals(10, notes.get(0).getBeginIndex());
        assertNotNull(notes.get(0).getCreateTime());
        assertEquals("second line", db.getNotes(bookId, 3).get(0).getContent());
        List<ResourceItem> noteBooks = db.getNoteBooks();
        assertEquals(1, noteBooks.size());
        assertEquals("Notes Book", noteBooks.get(0).name);
        assertEquals(2, noteBooks.get(0).sortOrder);

        List<SearchKeyWord> words = db.getSearchKeyWords(1001);
        assertEquals(2, words.size());
        assertEquals("moon", words.get(0).name);
        assertEquals("tea", words.get(1).name);

        db.deleteNote(bookId, 0, 2, 10, 20);
        db = reopen();
        assertEquals(1, db.getNotes(bookId, -1).size());
    }

    private void read(long id, int n) throws InterruptedException {
        // As the reader saves its position; LastReads is ordered by the time of the call.
        db.updateReadingHistory(id, "page " + n, n, n * 10, n / 100f, 0);
        Thread.sleep(5);
    }

    private static NoteInfo note(String bookId, int pId, int begin, int end, String content) {
        NoteInfo note = new NoteInfo(bookId);
        note.setPId(pId);
        note.setBeginIndex(begin);
        note.setEndIndex(end);
        note.setContent(content);
        return note;
    }

    /** BookManager has no close(): close its database and drop the singleton, then open anew. */
    private static BookManager reopen() throws Exception {
        closeDatabase();
        set(BookManager.class, null, "instance", null);
        BookManager manager = BookManager.getInstance();
        manager.open(RuntimeEnvironment.getApplication());
        return manager;
    }

    private static void closeDatabase() throws Exception {
        Field field = BookManager.class.getDeclaredField("database");
        field.setAccessible(true);
        SQLiteDatabase database = (SQLiteDatabase) field.get(BookManager.getInstance());
        if (database != null)
            database.close();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
