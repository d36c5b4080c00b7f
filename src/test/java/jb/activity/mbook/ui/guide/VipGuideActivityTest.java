package jb.activity.mbook.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.ServerConfig;
import com.tortetix.gomopay.GomoPayApi;

import java.lang.reflect.Field;
import java.util.Locale;

import bookserver.BookServer;
import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The VIP page shows its yearly offer; buying it goes through the pay SDK, whose billing stand-in
 * answers unpaid, so the reader does not become VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class VipGuideActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        System.setProperty(ServerConfig.SERVER_PROPERTY, server.address());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void theOfferIsShownAndBuyingItEndsUnpaid() throws Exception {
        // the application as the screens find it once it has started
        BurnApp app = new BurnApp();
        set(ContextWrapper.class, app, "mBase", RuntimeEnvironment.getApplication());
        set(BurnApp.class, null, "instance", app);
        set(BurnApp.class, null, "currentLocale", Locale.US);
        com.tencent.open.d.d_2.a(app);
        GomoPayApi.init(RuntimeEnvironment.getApplication(), "test-key");
        GomoPayApi.setTest(false);
        String ggid = server.users().loginDevice("vip-test-device").ggid;
        GlobalVar.setGGNum(ggid);
        UserModel.ggid = ggid;
        UserModel.isVipUser = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipGuideActivity.class).putExtra("from", 105);
        VipGuideActivity activity = Robolectric.buildActivity(VipGuideActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.cip_3_2), ((TextView) activity.findViewById(R.id.tv_fee_year)).getText().toString());

        activity.findViewById(R.id.fl_vip_buy_trial_year).performClick();
        ShadowLooper.idleMainLooper();
        // the order itself, as the page places it once the store has priced the offer: the pay
        // SDK asks its gateway (refused by the server stand-in) on a worker thread and answers on
        // the main thread
        String cancelled = activity.getString(R.string.tv_pay_cancel);
        activity.purchase(activity, ggid, "vip_month_12", 0, "");
        for (int i = 0; i < 100 && !cancelled.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserModel.isVipUser);
        assertFalse(activity.isFinishing());
        assertFalse(server.users().get(ggid).vip);
    }
}
