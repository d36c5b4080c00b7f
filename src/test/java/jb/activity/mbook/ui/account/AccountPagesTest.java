package jb.activity.mbook.ui.account;

import static jb.activity.mbook.AccountSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.obvino.protocol.ProtocolHandler;
import com.obvino.recharge.RechargeActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.ui.activity.SearchActivity;
import jb.activity.mbook.ui.activity.ViewPagerActivity;

/** The web pages the account tab and the store open, and feedback, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSession.server();
    }

    @Test
    public void theAccountTabsRowsLoadTheUsersPages() throws Exception {
        UserStore.User user = AccountSession.signedIn("device-pages");
        AccountSession.server().users().setBalance(user.ggid, 40);
        AccountTabTest.Host host = Robolectric.buildActivity(AccountTabTest.Host.class).setup().get();
        int[] rows = {R.id.rl_user_recharge, R.id.rl_order, R.id.rl_coupon, R.id.tv_read_duration_for_g};
        String[] shows = {"90 coins", "Sign in today for 5 points", "A Clock Without Hands: 30 coins", "Read this week: 0 min"};
        for (int i = 0; i < rows.length; i++) {
            host.findViewById(rows[i]).performClick();
            RechargeActivity page = AccountSession.open(host, RechargeActivity.class);
            String html = load(shadowOf(page.webView).getLastLoadedUrl());
            assertTrue(html, html.contains("Balance: 40 coins") && html.contains(shows[i]));
        }
    }

    @Test
    public void searchAsTypedAndTheFreeAreasTabsLoadTheirPages() throws Exception {
        AccountSession.newDevice("device-search");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.ed_book_search)).setText("clock");
        String found = load(shadowOf((WebView) search.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(found, found.contains("A Clock Without Hands") && !found.contains("Salt Road"));

        // A page asks the bridge for the free area (action 3).
        ProtocolHandler.handleJsonAction(search, "{\"action\":3}");
        ViewPagerActivity area = AccountSession.open(search, ViewPagerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        WebView first = (WebView) area.findViewById(R.id.webview);
        String free = load(shadowOf(first).getLastLoadedUrl());
        assertTrue(free, free.contains("Free now") && free.contains("Salt Road") && !free.contains("A Clock Without Hands"));
        AccountSession.shot(area.getWindow().getDecorView(), "account-free-area");
    }

    @Test
    public void feedbackFromTheAccountTabReachesTheServer() throws Exception {
        final UserStore.User user = AccountSession.signedIn("device-feedback");
        AccountTabTest.Host host = Robolectric.buildActivity(AccountTabTest.Host.class).setup().get();
        host.findViewById(R.id.rl_feedback).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class, opened).setup().get();
        ((EditText) screen.findViewById(R.id.opinion_content)).setText("The night skin is too dark");
        ((EditText) screen.findViewById(R.id.contact)).setText("reader@mail.example");
        screen.findViewById(R.id.submit).performClick();
        await("the feedback sent", new Callable<Boolean>() {
            public Boolean call() {
                return "反馈成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, AccountSession.server().account().feedbackFrom(user.ggid).size());
        String received = AccountSession.server().account().feedbackFrom(user.ggid).get(0);
        assertTrue(received, received.contains("mContent:The night skin is too dark mContact:reader@mail.example"));
        assertTrue(screen.isFinishing());
    }

    /** The page at the address, as the web view asks for it. */
    private static String load(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
