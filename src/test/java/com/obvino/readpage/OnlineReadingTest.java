package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.obvino.GlobalVar;
import com.obvino.bookshelf.ShelfSession;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.readending.ReadeEndingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bookserver.BookServer;
import bookserver.Catalog;
import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;
import jb.activity.mbook.bean.new1.Dir;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Online books read from their book page against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineReadingTest {

    private static BookServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSession.server();
    }

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void readChaptersOpenAgainWithTheServerStopped() throws Exception {
        Catalog.Book book = server.catalog().book(1001);
        // a server of this test's own, to stop
        BookServer own = BookServer.start(0);
        GlobalVar.http_host = own.address() + "/api";
        try {
            BookIntroductionActivity page = OnlineReader.bookPage(1001);
            OnlineReader.read(page, R.id.button_left);
            OnlineReader.chapter(1);
            OnlineReader.turn();
            OnlineReader.chapter(2);
            OnlineReader.leave();
            own.stop();

            BookReadActivity again = OnlineReader.read(page, R.id.button_left);
            assertEquals(book.chapter(1).title, OnlineReader.chapter(1).getCurSegment().text);
            OnlineReader.turn();
            assertEquals(book.chapter(2).title, OnlineReader.chapter(2).getCurSegment().text);
            OnlineReader.shot(again, "offline-chapter2");
        } finally {
            own.stop();
            GlobalVar.http_host = server.address() + "/api";
        }
    }

    @Test
    public void pastTheLastChapterTheEndingPageShowsRecommendations() throws Exception {
        Catalog.Book book = server.catalog().book(1004);
        final BookReadActivity reader = OnlineReader.read(OnlineReader.bookPage(1004), R.id.button_left);
        OnlineReader.chapter(1);
        for (int id = 2; id <= book.chapters.size(); id++) {
            OnlineReader.turn();
            assertEquals(book.chapter(id).title, OnlineReader.chapter(id).getCurSegment().text);
        }
        OnlineReader.shot(reader, "online-last-chapter");
        OnlineReader.turn();

        Intent ending = OnlineReader.started("the ending page", reader);
        assertEquals(ReadeEndingActivity.class.getName(), ending.getComponent().getClassName());
        final ReadeEndingActivity end = Robolectric.buildActivity(ReadeEndingActivity.class, ending).setup().visible().get();
        final List<String> texts = new ArrayList<String>();
        OnlineReader.await("the recommendations", new Callable<Boolean>() {
            public Boolean call() {
                texts.clear();
                texts.addAll(ShelfSession.texts(end.findViewById(R.id.lay)));
                return texts.contains("Most read");
            }
        });
        OnlineReader.shot(end, "online-ending");
        // the stand-in's most read books other than this one
        assertTrue(texts.toString(), texts.contains(server.catalog().book(1002).name));
        assertTrue(texts.toString(), !texts.contains(book.name));
    }

    @Test
    public void theContentsListTheChaptersAndJumpToOne() throws Exception {
        Catalog.Book book = server.catalog().book(1001);
        final BookReadActivity reader = OnlineReader.read(OnlineReader.bookPage(1001), R.id.button_left);
        OnlineReader.chapter(1);
        reader.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        reader.findViewById(R.id.tvCata).performClick();
        final ListView list = (ListView) reader.findViewById(R.id.lv_content);
        OnlineReader.await("the contents", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 1;
            }
        });
        OnlineReader.shot(reader, "online-contents");
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < book.chapters.size(); i++) {
            titles.add(((Dir) list.getAdapter().getItem(i)).getChap_name());
        }
        assertEquals(book.chapter(5).title, titles.get(4));
        assertEquals(book.chapters.size() + 1, list.getAdapter().getCount());

        list.getAdapter().getView(3, null, list).performClick();
        assertEquals(book.chapter(4).title, OnlineReader.chapter(4).getCurSegment().text);
        OnlineReader.shot(reader, "online-jumped");
    }

    @Test
    public void readingTimeReachesTheServerOnTheTimer() throws Exception {
        final UserStore.User user = OnlineReader.signedIn(server);
        // the timer's period: two minutes on a device
        BookReadActivity.timerDuration = 300;
        final BookReadActivity reader = OnlineReader.read(OnlineReader.bookPage(1003), R.id.button_left);
        OnlineReader.chapter(1);
        // each tick reports the two minutes of its period; the reply carries the week's minutes
        OnlineReader.await("two reports", new Callable<Boolean>() {
            public Boolean call() {
                return server.account().weekMinutes(user) >= 4;
            }
        });
        OnlineReader.await("the week's minutes read back", new Callable<Boolean>() {
            public Boolean call() {
                return reader.getTimerScheduler().getReadMinutes() >= 4;
            }
        });
    }
}
