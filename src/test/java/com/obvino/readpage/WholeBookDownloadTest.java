package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.jb.chapter.ChapterDatabase;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.protocol.control.layout.AppConfig;
import com.obvino.protocol.data.BookEntry;
import com.obvino.rank.BookRankActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bookserver.BookServer;
import bookserver.Catalog;
import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A bought book downloaded whole from its book page (ChapterManager, BookDownloader) and read
 * with the book server stand-in stopped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WholeBookDownloadTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSession.server();
    }

    @Test
    public void aBoughtBookDownloadsWholeAndReadsWithTheServerStopped() throws Exception {
        // a finished paid book whose chapters for sale the signed-in user has bought
        Catalog.Book book = server.catalog().book(1002);
        book.finished = true;
        UserStore.User user = OnlineReader.signedIn(server);
        server.users().setBalance(user.ggid, 2 * book.price);
        assertTrue(server.users().pay(user, 2 * book.price, book.id, 3, 2));

        // the rank list opens the book page with the book it lists (the most read: this one); its
        // tabs come with the start config, here straight from the catalogue
        List<BookEntry> tabs = new ArrayList<BookEntry>();
        for (Catalog.Rank rank : server.catalog().ranks) {
            tabs.add(new BookEntry(rank.name, rank.id));
        }
        AppConfig.setRankTabs(tabs);
        final BookRankActivity ranks = Robolectric.buildActivity(BookRankActivity.class).setup().get();
        final ListView list = (ListView) ranks.findViewById(R.id.listview);
        OnlineReader.await("the rank list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 1;
            }
        });
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(ranks).getNextStartedActivity();
        final BookIntroductionActivity page = Robolectric.buildActivity(BookIntroductionActivity.class, open).setup().get();
        OnlineReader.await("the download button", new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.buy_btn).isShown();
            }
        });
        OnlineReader.shot(page, "download-bookpage");
        page.findViewById(R.id.buy_btn).performClick();
        final ChapterDatabase kept = new ChapterDatabase(page);
        OnlineReader.await("the whole book", new Callable<Boolean>() {
            public Boolean call() {
                return kept.getBookDownloadCount(1002) == 4;
            }
        });
        server.stop();

        BookReadActivity reader = OnlineReader.read(page, R.id.button_left);
        assertEquals(book.chapter(1).title, OnlineReader.chapter(1).getCurSegment().text);
        for (int id = 2; id <= 3; id++) {
            OnlineReader.turn();
            assertEquals(book.chapter(id).title, OnlineReader.chapter(id).getCurSegment().text);
        }
        OnlineReader.shot(reader, "offline-download-chapter3");
    }
}
