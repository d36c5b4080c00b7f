/*
 * Declares what an activity-side dialog host offers: showing confirm, cancelable, feed, exit,
 * selector and common dialogs, closing tracked dialogs by id, opening side panels and exposing its
 * Activity. Extending DialogCallback means every host also receives dialog results.
 */
package com.obvino;

import android.app.Activity;
import android.view.View;

import com.obvino.view.dialog.DialogCallback;

public interface DialogHost extends DialogCallback {
    /**
     * The int arguments are string resource ids. In DialogManager a message id of 0 means no message.
     */
    void showCancelableDialog(int nid, View view, int message, int title, int ok, int cancel,
                              String okAction, String cancelAction, boolean flag);
    /**
     * Results of this overload go back to the host itself, while the DialogCallback overload below
     * lets the caller pick the receiver.
     */
    void showConfirmDialog(int nid, View view, String message, String title, String strOk, String strCancel, String okAction, String cancelAction);

    void showFeedDialog(int books, String userId, String name, int count);
    void showConfirmDialog(DialogCallback callback, int id, View view, int message, int title, int strOk, int strCancel, String okAction, String cancelAction);
    void closeDialog(int dialogId);
    /**
     * DialogManager always answers false here.
     */
    boolean isDialogIgnored(int loadingId);
    Activity getActivity();

    void openSide1();
    void openSide2();
    void openSide4();
    void openSide5();
    void openSide3();

    void showExitDialog();

    void showSelectorDialog();

    void showCommonDialog();
}
