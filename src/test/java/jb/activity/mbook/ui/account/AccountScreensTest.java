package jb.activity.mbook.ui.account;

import static jb.activity.mbook.AccountSession.await;
import static jb.activity.mbook.AccountSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.account.UserInfoManager;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.http.AndroidUrlConnections;
import com.obvino.readExperience.CubicLineView;
import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.WebUrls;
import com.obvino.recharge.RechargeActivity;
import com.obvino.store.StoreLinks;
import com.obvino.view.dialog.ConfirmDialog;
import com.obvino.view.dialog.ModifyPasswordDialog;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.business.bookcoupons.BookCouponsRecordActivity;
import jb.activity.mbook.business.push.InformActivity;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.business.timerschedule.ReadingUploadTask;
import jb.activity.mbook.business.topic.TopicComment;
import jb.activity.mbook.utils.ObviNoContact;
import jb.activity.mbook.ui.dialog.ShareDialog;
import jb.activity.mbook.ui.activity.MyReadExperienceActivity;

/** The account tab's rows and the screens they open, against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSession.server();
    }

    /** A device signed in as the server's account for it, with the account tab shown. */
    private static AccountTabTest.Host signedInTab(String device) throws Exception {
        AccountSession.signedIn(device);
        AccountSession.declare(AccountTabTest.Host.class);
        final AccountTabTest.Host host = Robolectric.buildActivity(AccountTabTest.Host.class).setup().get();
        host.tab.onVisible();
        final TextView ggName = (TextView) host.findViewById(R.id.tv_gg_name);
        await("user info", new Callable<Boolean>() {
            public Boolean call() {
                return ggName.getText().toString().contains(UserModel.ggid);
            }
        });
        return host;
    }

    @Test
    public void theReadingRowOpensTheStatsWithTheServersHourlyChart() throws Exception {
        AccountTabTest.Host host = signedInTab("device-experience");
        // The reader's timer task reports the minutes read to the server (a=experienceup).
        final ReadingUploadTask upload = new ReadingUploadTask(RuntimeEnvironment.getApplication());
        upload.bookId = "1001";
        AccountSession.runningTask(BookFragmentActivity.class);
        upload.run();
        await("reading reported", new Callable<Boolean>() {
            public Boolean call() {
                return upload.getWeekReadTime() == 2;
            }
        });

        // the reply's promotion opens its popup once the cover arrives
        await("the promotion", () -> {
            Intent next = shadowOf(host).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(InformActivity.class.getName());
        });
        host.findViewById(R.id.rl_experience).performClick();
        MyReadExperienceActivity stats = AccountSession.open(host, MyReadExperienceActivity.class);
        final LinearLayout chart = (LinearLayout) stats.findViewById(R.id.ll_histogram);
        await("the chart", new Callable<Boolean>() {
            public Boolean call() {
                return chart.getChildCount() == 1;
            }
        });
        assertTrue(chart.getChildAt(0) instanceof CubicLineView);
        assertEquals(stats.getString(R.string.statistics_duration_today_format, "2"),
                ((TextView) stats.findViewById(R.id.tv_stat_duration_today)).getText().toString());
        assertEquals(stats.getString(R.string.statistics_book_total_format, "1"),
                ((TextView) stats.findViewById(R.id.tv_stat_book_total)).getText().toString());
        assertTrue(((TextView) stats.findViewById(R.id.tv_read_status)).getText().toString().startsWith("Most read from"));
        AccountSession.shot(stats.getWindow().getDecorView(), "account-experience");
    }

    @Test
    public void aFreshInstallsSlideMenuShowsTheServersReadingAndOpensItsRows() throws Exception {
        final Activity main = AccountSession.launch("device-slide-menu");
        // The reader's timer task reports two minutes read to the server.
        final ReadingUploadTask upload = new ReadingUploadTask(RuntimeEnvironment.getApplication());
        upload.bookId = "1001";
        AccountSession.runningTask(BookFragmentActivity.class);
        upload.run();
        await("reading reported", () -> upload.getWeekReadTime() == 2);

        main.findViewById(R.id.bs_buttom_slidemenu).performClick();
        final View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final ListView rows = (ListView) menu.findViewById(R.id.sildmenu_lv);
        await("the server's reading and the menu's rows", () -> rows.getCount() == 2
                && texts(menu).contains(main.getString(R.string.statistics_book_total_format, "1")));
        AccountSession.shot(menu, "slide-menu");
        String shown = texts(menu);
        for (String text : Arrays.asList(main.getString(R.string.statistics_duration_today_format, "2"),
                main.getString(R.string.statistics_duration_total_format, "2"),
                main.getString(R.string.integral_service), "0\u91d1\u5e01", "\u6211\u8981\u53cd\u9988"))
            assertTrue(shown, shown.contains(text));

        // The coin row opens nothing; the feedback row the feedback screen; the stats row the statistics.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened at its start
        }
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.exp_level_note).performClick();
        assertEquals(MyReadExperienceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterTheFirstStartPagesRewardsAndCommentsHaveTheGuestsAccount() throws Exception {
        final UserStore.User guest = AccountSession.server().users().loginDevice("device-first-start");
        AccountSession.server().users().setBalance(guest.ggid, 150);
        AccountSession.launch("device-first-start");
        assertEquals(guest.ggid, UserModel.ggid);
        // The new user's info, asked for without the Me tab.
        await("the guest's info", () -> UserInfoManager.getInstance().getUserInfo() != null);

        // The top-up page's script asks the page's bridge for the balance.
        Intent topUp = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class);
        topUp.putExtra("url", WebUrls.payUrl);
        RechargeActivity page = Robolectric.buildActivity(RechargeActivity.class, topUp).setup().get();
        WebView web = (WebView) page.findViewById(R.id.recharge_wv_recharge);
        ((ObviNoContact) shadowOf(web).getJavascriptInterface("ggbookcontact")).getBalance("0");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:getBalanceCallback(150)", shadowOf(web).getLastLoadedUrl());

        // The book page's reward dialog loads the book's rewards.
        Intent info = new Intent(RuntimeEnvironment.getApplication(), BookIntroductionActivity.class);
        info.putExtra("bookid", 1001);
        final BookIntroductionActivity book = Robolectric.buildActivity(BookIntroductionActivity.class, info).setup().get();
        await("the book page", () -> book.findViewById(R.id.button_left).isShown());
        book.findViewById(R.id.want_reward).performClick();
        await("the book's rewards", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_book_reward_rewardrank)).getText().length() > 0);

        // A topic comment posts.
        Activity topic = StoreLinks.open("{\"rtype\":21,\"id\":1,\"name\":\"Which map would you follow?\"}");
        StoreLinks.await(topic, "The bird, every time.");
        ((EditText) topic.findViewById(R.id.topic_comment_content)).setText("A first comment.");
        topic.findViewById(R.id.topic_comment_publish).performClick();
        // the posted comment joins the list (a row the small window may not lay out)
        final ListAdapter comments = ((HeaderViewListAdapter) ((ListView) topic.findViewById(R.id.lsv)).getAdapter()).getWrappedAdapter();
        await("the comment", () -> {
            for (int i = 0; i < comments.getCount(); i++)
                if ("A first comment.".equals(((TopicComment) comments.getItem(i)).getContent()))
                    return true;
            return false;
        });
    }


    @Test
    public void theSlideMenusVersionRowSaysUpToDateThenDownloadsANewerRelease() throws Exception {
        AndroidUrlConnections.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountSession.signedIn("device-update");
        AccountSession.declare(BookFragmentActivity.class);
        final BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class).setup().get();
        main.findViewById(R.id.bs_buttom_slidemenu).performClick();
        final View versionRow = inWindows(R.id.version_ly);

        versionRow.performClick();
        await("up to date", new Callable<Boolean>() {
            public Boolean call() {
                return "You have the latest version.".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        AccountSession.server().account().publishRelease(2, "2.0", "1.Faster pages\n2.A night skin");
        versionRow.performClick();
        await("the update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ConfirmDialog;
            }
        });
        ConfirmDialog offer = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(-2041, offer.getDialogId());
        assertTrue(texts(offer.getWindow().getDecorView()).contains("Faster pages"));
        AccountSession.shot(offer.getWindow().getDecorView(), "account-update");
        offer.findViewById(R.id.confirm_ok).performClick();

        final byte[] release = AccountSession.server().account().appFile("app/mbook-2.0.apk");
        final File file = new File(Environment.getExternalStorageDirectory(), "ObviNo/Download/mbook-2.0.apk");
        await("the download", new Callable<Boolean>() {
            public Boolean call() {
                return file.length() == release.length;
            }
        });
        assertTrue(Arrays.equals(release, Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aPageLinkOpensThePasswordChangeWhichTheServerChecks() throws Exception {
        UserStore.User user = AccountSession.signedIn("device-password");
        user.password = "abc123";
        AccountTabTest.Host host = Robolectric.buildActivity(AccountTabTest.Host.class).setup().get();
        await("the start config", new Callable<Boolean>() {
            public Boolean call() {
                return GlobalVar.startData != null && GlobalVar.startData.getRefUrl() != null;
            }
        });
        // A server page's link names the password change (as ProtocolView hands a tapped link on).
        ProtocolHandler.handleUrlSimple(host, null, "local://?funid=-2023", 0);
        ModifyPasswordDialog dialog = (ModifyPasswordDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        final String refused = host.getString(R.string.modifynicknamedialog_4) + host.getString(R.string.change_pw_error);
        typePasswords(dialog, "nope12", "xyz789");
        dialog.findViewById(R.id.button_ok).performClick();
        awaitToast(refused);
        assertEquals("abc123", user.password);

        typePasswords(dialog, "abc123", "xyz789");
        AccountSession.shot(dialog.getWindow().getDecorView(), "account-password");
        dialog.findViewById(R.id.button_ok).performClick();
        awaitToast(host.getString(R.string.change_pw_success));
        assertEquals("xyz789", user.password);
        assertEquals("xyz789", GlobalVar.password);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCollectedCouponIsListedInTheCouponRecordsAPageOpens() throws Exception {
        AccountSession.signedIn("device-coupons");
        AccountTabTest.Host host = Robolectric.buildActivity(AccountTabTest.Host.class).setup().get();
        // The user info the coupon request signs with (as the app asks on a network change).
        UserInfoManager.getInstance().requestUserInfo(false, "");
        await("the user info", new Callable<Boolean>() {
            public Boolean call() {
                return UserInfoManager.getInstance().getUserInfo() != null;
            }
        });

        // A coupon link (rtype 20) collects the coupon of book 1002; a second tap finds it held.
        ProtocolHandler.handleUrlSimple(host, null, "rtype=20&id=1002", 0);
        awaitToast(host.getString(R.string.coupons_success_msg));
        ProtocolHandler.handleUrlSimple(host, null, "rtype=20&id=1002", 0);
        awaitToast(host.getString(R.string.coupons_collected_msg));

        ProtocolHandler.handleUrlSimple(host, null, "local://coupons", 0);
        BookCouponsRecordActivity records = AccountSession.open(host, BookCouponsRecordActivity.class);
        final ExpandableListView unused = (ExpandableListView) records.findViewById(R.id.mExpandableListview);
        await("the coupons", new Callable<Boolean>() {
            public Boolean call() {
                return unused.getExpandableListAdapter() != null;
            }
        });
        assertEquals(1, unused.getExpandableListAdapter().getGroupCount());
        assertTrue(texts(records.getWindow().getDecorView()).contains("A Clock Without Hands"));
        AccountSession.shot(records.getWindow().getDecorView(), "account-coupons");
    }

    @Test
    public void aPagesShareSheetHandsThePageToTheWechatApi() throws Exception {
        AccountSession.signedIn("device-share");
        Intent coinStore = new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class);
        coinStore.putExtra("url", WebUrls.coinCityUrl);
        RechargeActivity page = Robolectric.buildActivity(RechargeActivity.class, coinStore).setup().get();
        // The start config's share app id makes the WeChat API.
        await("the WeChat API", new Callable<Boolean>() {
            public Boolean call() {
                return GlobalVar.wxApi != null;
            }
        });
        final List<BaseReq> sent = new ArrayList<BaseReq>();
        final IWXAPI api = GlobalVar.wxApi;
        GlobalVar.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if ("sendReq".equals(method.getName())) {
                            sent.add((BaseReq) args[0]);
                        }
                        return method.invoke(api, args);
                    }
                });

        // The page tells the bridge what to share; the share button then opens the sheet.
        page.new FreeJsBridge().repostShareInfo("Coin store", "Coins for books", "", WebUrls.coinCityUrl);
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.iv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareDialog sheet = (ShareDialog) page.getFragmentManager().findFragmentByTag("share_detail");
        AccountSession.shot(sheet.getDialog().getWindow().getDecorView(), "account-share");
        sheet.getDialog().findViewById(R.id.ll_share_wetchat_f).performClick();

        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(WebUrls.coinCityUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Coin store", req.message.title);
    }

    private static void typePasswords(ModifyPasswordDialog dialog, String old, String changed) {
        ((EditText) dialog.findViewById(R.id.oldpwd_edit)).setText(old);
        ((EditText) dialog.findViewById(R.id.newpwd_edit)).setText(changed);
        ((EditText) dialog.findViewById(R.id.newpwd_editcheck)).setText(changed);
    }

    private static void awaitToast(final String text) throws Exception {
        await("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The view with the id in any window on screen (the slide menu is a popup). */
    private static View inWindows(int id) throws Exception {
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        for (View root : ReflectionHelpers.<List<View>>getField(global, "mViews")) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        throw new AssertionError("no view " + id + " on screen");
    }
}
