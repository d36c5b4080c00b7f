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
