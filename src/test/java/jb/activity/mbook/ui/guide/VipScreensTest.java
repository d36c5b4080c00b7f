package jb.activity.mbook.ui.guide;

import static jb.activity.mbook.AccountSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garbevia.obvino.vip.BurnAccountActivity;
import com.tortetix.gomopay.GomoPayApi;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bookserver.UserStore;
import jb.activity.mbook.AccountSession;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;

/**
 * The VIP page shows its offer and takes a purchase to the pay SDK, whose billing stand-in answers
 * unpaid, so nobody becomes VIP; the coin account shows the server's balance.
 */
@RunWith(RobolectricTestRunner.class)
public class VipScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AccountSession.server();
    }

    @Test
    public void theOfferShowsAndABuyStaysUnpaid() throws Exception {
        UserStore.User user = AccountSession.signedIn("device-vip");
        GomoPayApi.init(RuntimeEnvironment.getApplication(), "public-key");
        final VipGuideActivity page = Robolectric.buildActivity(VipGuideActivity.class).setup().get();
        assertEquals(page.getString(R.string.cip_3_2), ((TextView) page.findViewById(R.id.tv_fee_year)).getText().toString());
        String terms = ((TextView) page.findViewById(R.id.tv_right_content)).getText().toString();
        assertTrue(terms.contains(page.getString(R.string.tip_string1)));
        assertFalse(GomoPayApi.isGooglePaySetup());

        page.findViewById(R.id.fl_vip_buy_trial_year).performClick();
        await("the store tip", new Callable<Boolean>() {
            public Boolean call() {
                return page.getString(R.string.tv_pay_init).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        AccountSession.await("the billing answer", new Callable<Boolean>() {
            public Boolean call() {
                return page.loadingDialog == null || !page.loadingDialog.isShowing();
            }
        });
        assertEquals(0, UserModel.isVipUser);
        assertFalse(user.vip);
        assertFalse(page.isFinishing());
    }

    @Test
    public void theCoinAccountShowsTheServersBalance() throws Exception {
        UserStore.User user = AccountSession.signedIn("device-coins");
        AccountSession.server().users().setBalance(user.ggid, 120);
        final BurnAccountActivity account = Robolectric.buildActivity(BurnAccountActivity.class).setup().get();
        final TextView total = (TextView) account.findViewById(R.id.tv_user_total_coin);
        await("the balance", new Callable<Boolean>() {
            public Boolean call() {
                return "120".equals(total.getText().toString());
            }
        });
        assertEquals(account.getString(R.string.vip_account_recharge_coin_format, 1),
                ((TextView) account.findViewById(R.id.tv_account_recharge_coin)).getText().toString());
    }
}
