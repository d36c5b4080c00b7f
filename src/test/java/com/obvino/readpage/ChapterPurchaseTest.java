package com.obvino.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jb.reader.view.PageReadView;
import com.obvino.account.UserInfoManager;
import com.obvino.feeList.FeeListDialog;
import com.obvino.recharge.RechargeActivity;

import java.util.concurrent.Callable;

import bookserver.BookServer;
import bookserver.Catalog;
import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.utils.ObviNoContact;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A paid chapter reached in the reader: its purchase sheet (FeeListDialog on the stand-in's fee
 * list, funid 4010) buys it with enough coins, after which the main screen asks for the user info
 * again, and leads to recharge without; the VIP lock stays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterPurchaseTest {

    private static BookServer server;
    private Catalog.Book book;
    private UserStore.User user;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AccountSession.server();
    }

    @Before
    public void signIn() {
        book = server.catalog().book(1002);
        user = OnlineReader.signedIn(server);
    }

    /** Reads from chapter 1 into chapter 3, the first to buy, until its purchase sheet shows. */
    private FeeListDialog readToTheFirstPaidChapter(BookReadActivity reader) throws Exception {
        OnlineReader.chapter(1);
        OnlineReader.turn();
        OnlineReader.chapter(2);
        OnlineReader.turn();
        OnlineReader.chapter(3);
        OnlineReader.await("the purchase sheet", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof FeeListDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return (FeeListDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void enoughCoinsBuyTheChapterWithTheUsersCoupon() throws Exception {
        server.users().setBalance(user.ggid, 100);
        // a coupon for half the price
        server.orders().coupons().give(user, "DISCOUNT", 50);
        BookReadActivity reader = OnlineReader.read(OnlineReader.bookPage(book.id), R.id.button_left);
        FeeListDialog sheet = readToTheFirstPaidChapter(reader);
        View root = sheet.getWindow().getDecorView();
        String coins = reader.getString(R.string.guli);
        assertEquals(reader.getString(R.string.feelistdialog_1) + "100" + coins, text(root, R.id.feellist_balance));
        GridView grid = (GridView) root.findViewById(R.id.feeGridView);
        assertEquals(reader.getString(R.string.coupons_discount_msg) + "5" + reader.getString(R.string.zhe),
                text(root, R.id.couponsMsg));
        View single = grid.getAdapter().getView(0, null, grid);
        assertTrue(text(single, R.id.fee_item_price_tv).contains(book.price / 2 + "/" + book.price));
        OnlineReader.shot(root, "purchase-sheet");

        grid.performItemClick(single, 0, 0);
        OnlineReader.await("the chapter bought", new Callable<Boolean>() {
            public Boolean call() {
                return user.hasBought(1002, 3);
            }
        });
        assertEquals(100 - book.price / 2, user.balance);
        assertFalse(user.hasBought(1002, 4));
        // the chapter opens again, whole and without the lock
        OnlineReader.await("the whole chapter", new Callable<Boolean>() {
            public Boolean call() {
                PageReadView v = PageReadView.getInstance();
                return v != null && v.getCurSegment() != null && v.getCurSegment().getEndOffset() == 3 && v.getCurSegment().kind == 0;
            }
        });
        OnlineReader.shot(reader, "purchase-bought");
    }

    @Test
    public void withoutCoinsThePurchaseLeadsToRechargeAndTheLockStays() throws Exception {
        final BookReadActivity reader = OnlineReader.read(OnlineReader.bookPage(book.id), R.id.button_left);
        FeeListDialog sheet = readToTheFirstPaidChapter(reader);
        GridView grid = (GridView) sheet.getWindow().getDecorView().findViewById(R.id.feeGridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        OnlineReader.await("the recharge offer", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.confirm_ok) != null;
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        OnlineReader.shot(offer.getWindow().getDecorView(), "purchase-no-coins");
        offer.findViewById(R.id.confirm_ok).performClick();
        Intent next = OnlineReader.started("the recharge screen", reader);
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());

        // the lock's unlock asks the billing for the VIP subscription, which makes no one VIP here
        reader.findViewById(R.id.tv_lock_view_uynlock).performClick();
        OnlineReader.await("the billing's answer", new Callable<Boolean>() {
            public Boolean call() {
                return reader.getString(R.string.tv_pay_init).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(user.hasBought(1002, 3));
        assertFalse(user.vip);
        assertEquals(0, UserModel.isVipUser);
        assertEquals(1, PageReadView.getInstance().getCurSegment().kind);
        assertTrue(reader.findViewById(R.id.ll_fake_lock_content).isShown());
        OnlineReader.shot(reader, "purchase-locked");
    }

    @Test
    public void afterAPurchaseTheMainScreensTopUpPageHasTheNewBalance() throws Exception {
        final UserStore.User buyer = server.users().loginDevice("device-purchase");
        server.users().setBalance(buyer.ggid, 50);
        Activity main = AccountSession.launch("device-purchase");
        AccountSession.await("the guest's info", () -> UserInfoManager.getInstance().getUserInfo() != null);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);

        BookReadActivity reader = OnlineReader.read(OnlineReader.bookPage(book.id), R.id.button_left);
        GridView grid = (GridView) readToTheFirstPaidChapter(reader).getWindow().getDecorView().findViewById(R.id.feeGridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        OnlineReader.await("the chapter bought, open again", () -> buyer.hasBought(1002, 3)
                && PageReadView.getInstance() != null && PageReadView.getInstance().getCurSegment().kind == 0);
        OnlineReader.leave();

        // back on the main screen, the Me tab's Top up
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        main.findViewById(R.id.bookstore_llyt_tabbar).findViewWithTag(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_user_recharge).performClick();
        RechargeActivity page = AccountSession.open(main, RechargeActivity.class);
        final WebView web = (WebView) page.findViewById(R.id.recharge_wv_recharge);
        final String balance = "javascript:getBalanceCallback(" + (50 - book.price) + ")";
        AccountSession.await("the page's balance", () -> {
            ((ObviNoContact) shadowOf(web).getJavascriptInterface("ggbookcontact")).getBalance("0");
            shadowOf(Looper.getMainLooper()).idle();
            return balance.equals(shadowOf(web).getLastLoadedUrl());
        });
    }
}
