package jb.activity.mbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.jb.reader.view.PageCache;
import com.obvino.GlobalVar;
import com.obvino.activity.BookServerPageActivity;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.protocol.control.element.HyperlinkControl;
import com.obvino.protocol.control.layout.CommonPage;
import com.obvino.readpage.BookReadActivity;
import com.obvino.util.UrlParams;
import com.obvino.util.XorCipher;
import com.obvino.view.ProtocolView;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import bookserver.Catalog;
import jb.activity.mbook.bean.new1.BookContentInfo;

/**
 * Links into the app: a store link and a server link reach the screen they name whether the main
 * screen is new or already running, and a server page's chapter link opens that chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLinksTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSession.server();
    }

    @Test
    public void linksReachTheirScreenWhetherTheMainScreenIsNewOrRunning() throws Exception {
        Intent store = link("mbook://store/book/info/1002");
        Intent server = link("mbook://store?funid=4001&id=1003");

        ActivityController<BookFragmentActivity> main = Robolectric.buildActivity(BookFragmentActivity.class, store).setup();
        assertEquals(1002, next(BookIntroductionActivity.class).getIntExtra("bookid", 0));
        main.newIntent(server);
        assertNotNull(next(BookServerPageActivity.class));

        main = Robolectric.buildActivity(BookFragmentActivity.class, server).setup();
        assertNotNull(next(BookServerPageActivity.class));
        main.newIntent(store);
        assertEquals(1002, next(BookIntroductionActivity.class).getIntExtra("bookid", 0));
    }

    @Test
    public void aChapterLinkOpensThatChapter() throws Exception {
        Robolectric.buildActivity(BookFragmentActivity.class, link("mbook://store?funid=4001&id=1001")).setup();
        BookServerPageActivity page = Robolectric.buildActivity(BookServerPageActivity.class,
                next(BookServerPageActivity.class)).setup().visible().get();
        ProtocolView view = find(page.getWindow().getDecorView(), ProtocolView.class);
        CommonPage content = ReflectionHelpers.getField(view, "protocolPage");
        HyperlinkControl chapter2 = null;
        for (Object item : content.getItems()) {
            if (item instanceof HyperlinkControl && ((HyperlinkControl) item).getHref().contains("&p=2&")) {
                chapter2 = (HyperlinkControl) item;
            }
        }
        int x = chapter2.rects[0][0] + 2;
        int y = chapter2.rects[0][1] - chapter2.getFontSize() / 2;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        String url = next(BookReadActivity.class).getStringExtra("url");
        assertEquals(2, UrlParams.getInt(url, "p"));
        Catalog.Book book = AccountSession.server().catalog().book(1001);
        assertEquals(book.name, UrlParams.getString(url, "bookname"));
        // The chapter is kept in the page cache, coded with the device's id.
        File cached = new File(PageCache.getPagePath(page, 1001, 2));
        byte[] bytes = Files.readAllBytes(cached.toPath());
        String json = new String(XorCipher.xorText(bytes, GlobalVar.getKA()), "UTF-8");
        assertEquals(book.chapter(2).text, JSON.parseObject(json, BookContentInfo.class).getBook_content());
    }

    /** A VIEW intent as another app sends it, resolved to the screen the manifest names. */
    private static Intent link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
    }

    /** The next started screen of the given type, waiting for the server's reply. */
    private static Intent next(Class<? extends Activity> type) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(type.getName())) {
                return started;
            }
            if (started == null) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not opened");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
