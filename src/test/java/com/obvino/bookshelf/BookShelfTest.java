package com.obvino.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.database.BookManager;
import com.obvino.database.BookRecord;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.readpage.BookReadActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bookserver.BookServer;
import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shelf on the main screen: it lists the user's books from the database, deletes the books
 * chosen in edit mode, opens a book, shows its settings popup and the slide menu, and syncs with
 * the cloud shelf of the book server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BurnApp.class)
public class BookShelfTest {

    private static BookServer server;
    private static int phones = 5550000;
    private UserStore.User user;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSession.server();
    }

    @Before
    public void setUp() throws Exception {
        user = ShelfSession.signIn(server, String.valueOf(++phones));
    }

    @After
    public void closeDatabase() throws Exception {
        ShelfSession.closeDatabase();
    }

    @Test
    public void shelfListsDeletesOpensAndShowsMenus() throws Exception {
        BookManager db = BookManager.getInstance();
        db.addBook(1001, "Hill Road", server.address() + "/files/" + server.catalog().book(1001).cover);
        db.addBook(1002, "Sea Wind", "");
        db.addBook(1003, "Old Town", "");

        BookFragmentActivity main = ShelfSession.openMainScreen(null);
        RecyclerView shelf = (RecyclerView) main.findViewById(R.id.rv_book_shelf);
        assertEquals("three books and the add-books cell", 4, shelf.getAdapter().getItemCount());
        assertTrue(ShelfSession.texts(shelf).containsAll(listOf("Hill Road", "Sea Wind", "Old Town")));
        // The book with a cover on the server shows it once it has loaded.
        ImageView cover = null;
        for (int i = 0; i < shelf.getChildCount(); i++)
            if (ShelfSession.texts(shelf.getChildAt(i)).contains("Hill Road"))
                cover = (ImageView) shelf.getChildAt(i).findViewById(R.id.bsBookCover);
        for (int i = 0; i < 100 && cover.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShelfSession.idle();
        }
        assertNotNull(cover.getDrawable());

        // A tap opens the book in the reader.
        shelf.getChildAt(0).performClick();
        // An online book opens once its chapter has come from the server.
        Intent read = null;
        for (int i = 0; i < 100 && read == null; i++) {
            Thread.sleep(50);
            ShelfSession.idle();
            read = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());

        // The settings button shows the popup with sync and manage.
        main.findViewById(R.id.fl_shelf_setting).performClick();
        ShelfSession.idle();
        assertTrue(windowTexts().contains(main.getString(R.string.bookshelf_manage)));

        // The menu button opens the slide menu with the user panel.
        main.findViewById(R.id.bs_buttom_slidemenu).performClick();
        ShelfSession.idle();
        assertTrue(windowTexts().contains(main.getString(R.string.statistics_book_total_format, "0")));

        // Edit mode: a long press selects one book, a tap a second; delete removes both.
        shelf.getChildAt(0).performLongClick();
        ShelfSession.idle();
        shelf.getChildAt(1).performClick();
        main.findViewById(R.id.batch_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_ok).performClick();
        ShelfSession.idle();
        List<String> left = new ArrayList<String>();
        for (BookRecord record : db.getShelfBooks())
            left.add(record.name);
        assertEquals(1, left.size());
        assertEquals(2, shelf.getAdapter().getItemCount());
        assertTrue(ShelfSession.texts(shelf).contains(left.get(0)));
    }

    @Test
    public void deleteRemovesOnlyTheChosenBooksAndASyncKeepsThemGone() throws Exception {
        // Three books on this shelf and on the user's cloud shelf; one has a new chapter.
        for (int id = 1001; id <= 1003; id++) {
            BookManager.getInstance().addBook(id, server.catalog().book(id).name, "");
            UserStore.ShelfEntry entry = new UserStore.ShelfEntry();
            entry.bookId = id;
            entry.updateTime = "2024-05-01 08:00:00";
            server.users().putShelf(user, entry);
        }
        NewChapterBookStore.getInstance().addBookId("1002");

        // Edit mode: the long-pressed book is the only one chosen; delete removes it alone.
        BookFragmentActivity main = ShelfSession.openMainScreen(null);
        RecyclerView shelf = (RecyclerView) main.findViewById(R.id.rv_book_shelf);
        for (int i = 0; i < shelf.getChildCount(); i++)
            if (ShelfSession.texts(shelf.getChildAt(i)).contains(server.catalog().book(1001).name))
                shelf.getChildAt(i).performLongClick();
        ShelfSession.idle();
        main.findViewById(R.id.batch_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        ShelfSession.idle();
        assertEquals(null, BookManager.getInstance().findBook(1001));
        assertNotNull(BookManager.getInstance().findBook(1002));
        assertNotNull(BookManager.getInstance().findBook(1003));

        // The delete's sync takes it off the cloud shelf too, so the next sync brings nothing back.
        for (int i = 0; i < 200 && BookShelfSync.syncing; i++) {
            Thread.sleep(50);
            ShelfSession.idle();
        }
        List<Integer> onServer = new ArrayList<Integer>();
        for (UserStore.ShelfEntry entry : server.users().shelf(user))
            onServer.add(entry.bookId);
        assertFalse(onServer.toString(), onServer.contains(1001));
        BookShelfSync.setSyncFlag(true);
        ShelfSession.openMainScreen(null);
        assertEquals(null, BookManager.getInstance().findBook(1001));
        assertEquals(2, BookManager.getInstance().getShelfBooks().size());
    }

    @Test
    public void syncUploadsTheShelfAndMergesTheServersBack() throws Exception {
        // On the server: books 1002 and 1003 from another device. Here: 1001, waiting for upload.
        for (int id = 1002; id <= 1003; id++) {
            UserStore.ShelfEntry entry = new UserStore.ShelfEntry();
            entry.bookId = id;
            entry.lastChapterId = id - 1000;
            entry.updateTime = "2024-05-01 08:00:00";
            server.users().putShelf(user, entry);
        }
        BookManager.getInstance().addBook(1001, "Hill Road", "");
        BookShelfSync sync = BookShelfSync.getInstance();
        sync.setNetBooksUploaded(true);
        BookShelfSync.setSyncFlag(true);

        final CountDownLatch done = new CountDownLatch(1);
        sync.setListener(new LoadListener() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 1)
                    done.countDown();
            }

            @Override
            public void onComplete() {
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sync.startSync(activity, false);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertFalse("the download ran to its last page", BookShelfSync.needsSync());

        List<Integer> onServer = new ArrayList<Integer>();
        for (UserStore.ShelfEntry entry : server.users().shelf(user))
            onServer.add(entry.bookId);
        assertTrue(onServer.contains(1001));
        for (int id = 1002; id <= 1003; id++) {
            BookRecord merged = BookManager.getInstance().findBook(id);
            assertNotNull("book " + id + " merged from the server", merged);
            assertEquals(id - 1000, merged.chapterId);
        }

        // A book added later goes up from the menu's sync, which says it is uploaded.
        BookManager.getInstance().addBook(1004, "Far Field", "");
        final List<String> shown = new CopyOnWriteArrayList<String>();
        final CountDownLatch again = new CountDownLatch(1);
        sync.setListener(new LoadListener() {
            @Override
            public void onResult(int code, String msg) {
                if (code == 2)
                    shown.add(msg);
                if (code == 1)
                    again.countDown();
            }

            @Override
            public void onComplete() {
            }
        });
        sync.setNetBooksUploaded(true);
        sync.startSync(activity, true);
        assertTrue(again.await(20, TimeUnit.SECONDS));
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.tips_uploaded)));
    }

    @Test
    public void aSyncWithNothingLeftToUploadLetsTheNextSyncDownload() throws Exception {
        // Guards clearing the upload flag when a sync finds nothing to send: left set, every later
        // sync took the upload branch again and the cloud shelf never came down.
        BookManager.getInstance().addBook(1001, "Hill Road", "");
        BookShelfSync sync = BookShelfSync.getInstance();
        sync.setNetBooksUploaded(true);
        ShelfSession.openMainScreen(null);
        assertFalse("1001 went up and the download ran", BookShelfSync.needsSync());

        // The shelved 1001 is shelved again from its book page (download whole): nothing to send.
        sync.setNetBooksUploaded(true);
        ShelfSession.openMainScreen(null);

        // Another device shelves 1002; after a restart the shelf syncs and brings it here.
        UserStore.ShelfEntry entry = new UserStore.ShelfEntry();
        entry.bookId = 1002;
        entry.updateTime = "2024-05-01 08:00:00";
        server.users().putShelf(user, entry);
        BookShelfSync.setSyncFlag(true);
        ShelfSession.openMainScreen(null);
        assertNotNull("book 1002 came down from the cloud shelf", BookManager.getInstance().findBook(1002));
    }

    /** Texts of the views in every window on screen (activities, dialogs, popups). */
    private static List<String> windowTexts() throws Exception {
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<String> result = new ArrayList<String>();
        for (View root : ReflectionHelpers.<List<View>>getField(global, "mViews"))
            collect(root, result);
        return result;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<String>();
        for (String item : items)
            list.add(item);
        return list;
    }
}
