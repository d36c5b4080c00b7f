package jb.activity.mbook.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.tortetix.gomopay.GomoPayApi;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;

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

    @Test
    public void theOfferIsShownAndBuyingItEndsUnpaid() {
        GomoPayApi.init(RuntimeEnvironment.getApplication(), "test-key");
        GlobalVar.setGGNum("100001");
        UserModel.ggid = "100001";
        UserModel.isVipUser = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipGuideActivity.class).putExtra("from", 105);
        VipGuideActivity activity = Robolectric.buildActivity(VipGuideActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.cip_3_2), ((TextView) activity.findViewById(R.id.tv_fee_year)).getText().toString());

        activity.findViewById(R.id.fl_vip_buy_trial_year).performClick();
        ShadowLooper.idleMainLooper();
        activity.purchase(activity, "100001", "vip_month_12", 0, "");
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.tv_pay_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserModel.isVipUser);
        assertFalse(activity.isFinishing());
    }
}
