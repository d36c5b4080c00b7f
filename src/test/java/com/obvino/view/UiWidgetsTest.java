package com.obvino.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.obvino.view.dialog.ConfirmDialog;
import com.obvino.view.dialog.DialogCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.dialog.LoadingDialog;

/** The title bar, loading dialog and confirm dialog that the base screens use, on a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class UiWidgetsTest {

    @Test
    public void titleBarBackFinishesAndLoadingDialogShowsAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopView topView = new TopView(activity);
        topView.setBaseActivity(activity);
        activity.setContentView(topView);
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        assertTrue(loading.isShowing());
        loading.dismiss();
        assertFalse(loading.isShowing());
        topView.getBackView().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmDialogReportsItsButtonsWithTheirActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder results = new StringBuilder();
        DialogCallback callback = new DialogCallback() {
            @Override public void onResult(DialogInterface dialog, int id, int which, String action) {
                results.append(id).append(':').append(which).append(':').append(action).append(' ');
            }
            @Override public Object lookup(String key) { return null; }
            @Override public void onCancel(DialogInterface dialog) { }
            @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { return false; }
        };
        ConfirmDialog dialog = new ConfirmDialog(activity, callback, -2041, null, "New version", "Tip", "Update", "Later", "get", "skip");
        dialog.show();
        dialog.findViewById(R.id.confirm_ok).performClick();
        dialog.findViewById(R.id.confirm_cancel).performClick();
        assertEquals("-2041:1:get -2041:2:skip ", results.toString());
    }
}
