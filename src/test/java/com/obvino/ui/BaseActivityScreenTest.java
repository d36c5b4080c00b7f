package com.obvino.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A screen on BaseActivity opens with its title bar and shows and hides its loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityScreenTest {

    @Test
    public void opensWithTitleBarAndLoadingDialog() {
        TitledScreen screen = TitledScreen.open();
        assertTrue(screen.topView.isShown());
        assertTrue(findText(screen.topView, "Rankings"));

        screen.showLoading();
        assertTrue(screen.loadingDialog.isShowing());
        screen.hideLoading();
        assertFalse(screen.loadingDialog.isShowing());

        screen.topView.getBackView().performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLanguageSwitchRestartsTheScreen() {
        TitledScreen screen = TitledScreen.open();
        android.support.v4.content.LocalBroadcastManager.getInstance(screen)
                .sendBroadcast(new android.content.Intent("jb.activity.mbook.action.LANGUAGE_CHANGED_TOCN"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        android.content.Intent again = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        org.junit.Assert.assertEquals(TitledScreen.class.getName(), again.getComponent().getClassName());
    }

    private static boolean findText(android.view.View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (findText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
