package jb.activity.mbook.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obvino.GlobalVar;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.protocol.WebUrls;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import bookserver.BookServer;
import bookserver.Catalog;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.ui.activity.DetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web tab: the store tab loads WebUrls' index page, which the stand-in's web host serves. */
@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        GlobalVar.host = server.address();
        GlobalVar.http_host = server.address() + "/api";
        WebUrls.reload();
        BurnApp app = new BurnApp();
        set(ContextWrapper.class, app, "mBase", RuntimeEnvironment.getApplication());
        set(BurnApp.class, null, "instance", app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theStoreTabLoadsTheIndexPageOfTheWebHost() throws Exception {
        // the main screen as the tabs get it, before its own screen is built
        BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).get();
        WebPageFragment tab = new WebPageFragment(main, new FrameLayout(main));
        tab.loadPage(1, WebUrls.indexUrl);
        tab.onVisible();

        WebView webView = (WebView) tab.getRootView().findViewById(R.id.webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(WebUrls.indexUrl, url);
        assertTrue(url, url.startsWith(server.address() + "/webApp/volcano/index.html"));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        String page = text(connection.getInputStream());
        for (Catalog.Book book : server.catalog().books) {
            assertTrue(book.name, page.contains(book.name));
        }
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserNotUnderTheBridges() throws Exception {
        String other = "http://other.example/page.html";
        BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).get();
        WebPageFragment tab = new WebPageFragment(main, new FrameLayout(main));
        tab.loadPage(1, WebUrls.indexUrl);
        WebView tabView = (WebView) tab.getRootView().findViewById(R.id.webview);
        // The store tab opens the web host's pages in the detail screen.
        shadowOf(tabView).getWebViewClient().shouldOverrideUrlLoading(tabView, WebUrls.rankUrl);
        assertEquals(DetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(tabView).getWebViewClient().shouldOverrideUrlLoading(tabView, other);
        assertEquals(other, shadowOf(main).getNextStartedActivity().getDataString());

        // The detail screen keeps the web host's pages in its view.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("url", WebUrls.indexUrl)).setup().get();
        WebView view = (WebView) detail.findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, WebUrls.rankUrl);
        assertEquals(WebUrls.rankUrl, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, other);
        assertEquals(WebUrls.rankUrl, shadowOf(view).getLastLoadedUrl());
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(other, browser.getDataString());
    }

    private static String text(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
