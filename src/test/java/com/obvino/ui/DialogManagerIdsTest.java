package com.obvino.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obvino.fragment.BookFragmentActivity;
import com.obvino.view.dialog.BaseDialog2;
import com.obvino.view.dialog.ConfirmDialog;
import com.obvino.view.dialog.VolumeKeyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jb.activity.mbook.R;

/** DialogManager's ids show the dialog they name: loading, wait, and the exit confirmation. */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerIdsTest {

    @Test
    public void idsShowTheirDialogs() {
        TitledScreen screen = TitledScreen.open();

        screen.showDialog(69905);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof BaseDialog2 && loading.isShowing());

        screen.showDialog(69911);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof VolumeKeyDialog && wait.isShowing());
        screen.closeDialog(69911);
        assertFalse(wait.isShowing());

        screen.showExitDialog();
        ConfirmDialog exit = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(-2050, exit.getDialogId());
        assertEquals("Tip", ((TextView) exit.findViewById(R.id.confirm_title)).getText().toString());
        assertEquals("Exit the app?", ((TextView) exit.findViewById(R.id.confirm_message)).getText().toString());
        exit.findViewById(R.id.confirm_ok).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("book_exit", false));
        assertFalse(exit.isShowing());
    }
}
