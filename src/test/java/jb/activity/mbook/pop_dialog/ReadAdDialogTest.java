package jb.activity.mbook.pop_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvino.GlobalVar;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.guide.VipGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reading ad screen: every third close of the ad opens the VIP guide. */
@RunWith(RobolectricTestRunner.class)
public class ReadAdDialogTest {

    @Test
    public void theThirdCloseOpensTheVipGuide() {
        GlobalVar.adShowAll = 1;
        GlobalVar.adShowTime = 3;
        try {
            for (int close = 1; close <= 3; close++) {
                ReadAdDialog screen = Robolectric.buildActivity(ReadAdDialog.class).setup().get();
                screen.findViewById(R.id.iv_banner_close).performClick();
                Intent guide = shadowOf(screen).getNextStartedActivity();
                if (close < 3) {
                    assertNull("close " + close, guide);
                } else {
                    assertEquals(VipGuideActivity.class.getName(), guide.getComponent().getClassName());
                }
            }
        } finally {
            // the start config's value (none) for the tests that follow in this JVM
            GlobalVar.adShowAll = 0;
        }
    }
}
