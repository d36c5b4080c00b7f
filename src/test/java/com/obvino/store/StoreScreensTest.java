package com.obvino.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.protocol.control.layout.AppConfig;
import com.obvino.protocol.data.BookEntry;
import com.obvino.protocol.data.BookInfo;
import com.obvino.rank.BookRankActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bookserver.BookServer;

/**
 * The store's list and introduction screens against the book server stand-in: the rank screen
 * lists the server's most read books, a book's introduction shows the book the server describes.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookServer.start(0);
        System.setProperty("mbook.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until text shows under root or the time is up. */
    private static boolean waitForText(View root, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (findText(root, text)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static boolean findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof BookInfo && text.equals(((BookInfo) item).getBookName())) {
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (findText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rankScreenListsTheServersMostReadBooks() throws Exception {
        // The rank tabs come with the start config; here straight from the server's catalogue.
        java.util.List<BookEntry> tabs = new java.util.ArrayList<BookEntry>();
        for (bookserver.Catalog.Rank rank : server.catalog().ranks) {
            tabs.add(new BookEntry(rank.name, rank.id));
        }
        AppConfig.setRankTabs(tabs);
        ActivityController<BookRankActivity> controller = Robolectric.buildActivity(BookRankActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        // The first rank of the catalogue is "Most read": A Clock Without Hands (8100 reads) comes first.
        assertTrue(waitForText(root, "A Clock Without Hands"));
        controller.pause().stop().destroy();
    }

    @Test
    public void introductionShowsTheBook() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookIntroductionActivity.class);
        intent.putExtra("bookid", 1002);
        ActivityController<BookIntroductionActivity> controller =
                Robolectric.buildActivity(BookIntroductionActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        assertTrue(waitForText(root, "A Clock Without Hands"));
        assertTrue(waitForText(root, "Teodor Vance"));
        controller.pause().stop().destroy();
    }
}
