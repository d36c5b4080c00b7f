/*
 * Carries out DialogHost for one Activity by building and showing confirm, selector, bind-phone,
 * reward and share dialogs, reacting to menu and search keys, and routing dialog results. The
 * constructor runs init against the activity. createDialog and showSelectorDialog store dialogs in
 * dialogMap so that closeDialog can cancel them by id. The selector, bind-phone and reward dialogs
 * are cached in fields and reused across calls. Most confirm dialogs send results to the activity
 * cast to DialogHost, so that activity must implement the interface or the cast throws.
 */
package com.obvino;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.obvino.account.UserInfoManager;
import com.obvino.feeList.FeeListDialog;
import com.obvino.fragment.BookFragmentActivity;
import com.obvino.init.AppInitializer;
import com.obvino.protocol.ProtocolHandler;
import com.obvino.protocol.data.UserInfo;
import com.obvino.util.DensityUtil;
import com.obvino.util.ToastUtils;
import com.obvino.view.dialog.BaseDialog;
import com.obvino.view.dialog.BaseDialog2;
import com.obvino.view.dialog.BindPhoneDialog;
import com.obvino.view.dialog.BookMenuDialog;
import com.obvino.view.dialog.ConfirmDialog;
import com.obvino.view.dialog.DialogCallback;
import com.obvino.view.dialog.VolumeKeyDialog;

import java.util.HashMap;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.UserLoginActivity;
import jb.activity.mbook.business.reward.RewardDialog;
import jb.activity.mbook.business.selecter.dialog.SelectionDialog;
import jb.activity.mbook.business.share.ShareDialog;
import jb.activity.mbook.ui.activity.SearchActivity;

public class DialogManager implements DialogHost {
    /**
     * Created lazily by either createDialog(69912) or showSelectorDialog, and then shared by both.
     */
    protected SelectionDialog selectorDialog;
    /**
     * Built on the first showCommonDialog call and reused afterwards.
     */
    protected BindPhoneDialog commonDialog;
    /**
     * Built on the first showFeedDialog call with a logged-in user, then reset rather than
     * rebuilt.
     */
    protected RewardDialog feedDialog;
    /**
     * Holds dialogs built by createDialog or showSelectorDialog, keyed by id, so closeDialog can
     * cancel them later. Putting the same id again replaces the earlier entry.
     */
    private HashMap<Integer, BaseDialog> dialogMap = new HashMap<Integer, BaseDialog>();
    /**
     * Source of every dialog context, intent start and string lookup in this class.
     */
    protected Activity activity = null;

    public DialogManager(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * Runs for dialogs whose callback is this manager. A which of -2050, the id showExitDialog
     * uses, together with what equal to 1 restarts BookFragmentActivity with CLEAR_TOP and
     * book_exit true. Otherwise a non-empty url is passed to ProtocolHandler.
     */
    @Override
    public void onResult(DialogInterface dialog, int which, int what, String url) {

        if (which == -2050 && what == 1) {
            Intent in_book = new Intent(activity, BookFragmentActivity.class);
            in_book.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in_book.putExtra("book_exit", true);
            activity.startActivity(in_book);
        } else if (url != null && url.length() > 0) {
            // The activity, not this manager, is the host passed on, so the cast needs the
            // activity to implement DialogHost.
            ProtocolHandler.handleUrlWithListener((DialogHost) activity, dialog, null, url, 0);
        }
        // Cancels the dialog in every branch, including when url is null or empty.
        dialog.cancel();
    }

    /**
     * Called once from the constructor; prepares DensityUtil and then runs AppInitializer with the
     * activity's launch intent.
     */
    public void init() {
        // 初始化DensityUtil
        DensityUtil.init(activity);

        AppInitializer.getInstance(activity).init(activity, activity.getIntent());
    }

    /**
     * Maps an id to a dialog. 69905, 69911 and 69912 return dialogs that are also stored in
     * dialogMap, and 69910 returns an untracked BookMenuDialog. Any other id, 69906 included,
     * returns null.
     */
    public Dialog createDialog(int id) {
        BaseDialog dialog = null;

        if (id == 69905) {
            dialog = new BaseDialog2(activity,
                    R.style.dialog_tran);
        } else if (id == 69906) {
            // created without being tracked or returned
            new FeeListDialog(activity,
                    R.style.dialog_tran, this);
        } else if (id == 69911) {
            dialog = new VolumeKeyDialog(activity,
                    R.style.dialog_not_dim);
        }else if(id == 69912) {
            // Reuses the instance showSelectorDialog may have built, so both paths show one
            // selector.
            if ( selectorDialog != null) dialog = selectorDialog;
            else dialog = selectorDialog = new SelectionDialog(this.activity);
        }

        if (dialog != null) {
            // Replaces any earlier dialog under the same id, so closeDialog reaches only the
            // latest.
            dialogMap.put(id, dialog);
            return dialog;
        }

        // The book menu never enters dialogMap, so closeDialog(69910) finds nothing.
        if ( id == 69910) {
            return new BookMenuDialog(activity);
        }else {
            return null;
        }
    }

    // 页面捕获keyEvent
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Menu asks the activity to show dialog 69910 and search opens SearchActivity. Both return
        // true to mark the key as consumed; any other key returns false so the caller can handle
        // it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            activity.showDialog(69910);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            Intent intent = new Intent(activity, SearchActivity.class);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    // 打开侧边栏
    @Override
    public void openSide1() {
        // Each openSideN restarts BookFragmentActivity with CLEAR_TOP and bookFragment_side set to
        // N; the five methods differ only in that number.
        Intent intent;
        intent = new Intent(activity, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side", 1);
        activity.startActivity(intent);
    }

    @Override
    public void openSide2() {
        Intent intent;
        intent = new Intent(activity, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side", 2);
        activity.startActivity(intent);
    }

    @Override
    public void openSide4() {
        Intent intent;
        intent = new Intent(activity, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side", 4);
        activity.startActivity(intent);
    }

    @Override
    public void openSide5() {
        Intent intent;
        intent = new Intent(activity, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side", 5);
        activity.startActivity(intent);
    }

    @Override
    public void openSide3() {
        Intent intent;
        intent = new Intent(activity, BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookFragment_side", 3);
        activity.startActivity(intent);
    }

    @Override
    public void showExitDialog() {
        // Skipped while the activity is finishing; otherwise shows the exit prompt under id -2050,
        // the value onResult checks for.
        if (!activity.isFinishing()) {
            String shortMessage = activity.getString(R.string.question_exit);
            String title = activity.getString(R.string.tip_title);
            String strOK = activity.getString(R.string.sure);
            String strCancel = activity.getString(R.string.cancel);

            showConfirmDialog(-2050, null, shortMessage, title, strOK, strCancel, "", "");
        }
    }

    @Override
    public void showConfirmDialog(int id, View view, String message,
                                  String title, String strOk, String strCancel, String okAction,
                                  String cancelAction) {
        // No dialog is built once the activity is finishing; results go to the activity as
        // DialogHost, not to this manager.
        if (!activity.isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(activity, (DialogHost) activity, id,
                    view, message, title, strOk, strCancel, okAction,
                    cancelAction);
            dialog.show();
        }
    }

    @Override
    public void showConfirmDialog(DialogCallback callback, int id, View view,
                                  int message, int title, int strOk, int strCancel,
                                  String okAction, String cancelAction) {
        if (!activity.isFinishing()) {
            // A message id of 0 means no message. The other three ids must be real string
            // resources, because getString fails on 0.
            String strMessage = message == 0 ? null : activity.getString(message);
            String strTitle = activity.getString(title);
            String strOkTxt = activity.getString(strOk);
            String strCancelTxt = activity.getString(strCancel);

            // Delegates to the String overload, which checks isFinishing a second time before
            // showing.
            showConfirmDialog(callback, id, view, strMessage, strTitle,
                    strOkTxt, strCancelTxt, okAction, cancelAction);

        }
    }

    /**
     * Same as the host-bound String overload, except that the caller chooses which DialogCallback
     * receives the results.
     */
    public void showConfirmDialog(DialogCallback callback, int id, View view,
                                  String message, String title, String strOk, String strCancel,
                                  String okAction, String cancelAction) {
        if (!activity.isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(activity, callback, id,
                    view, message, title, strOk, strCancel, okAction,
                    cancelAction);
            dialog.show();
        }

    }

    @Override
    public void closeDialog(int id) {
        // Only dialogs stored by createDialog or showSelectorDialog are found, and unknown ids do
        // nothing. The entry stays in the map after cancel, so repeated calls cancel the same
        // dialog again.
        Dialog dialog = dialogMap.get(id);
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void showCancelableDialog(int id, View view, int message, int title,
                                     int strOk, int strCancel, String okAction,
                                     String cancelAction, boolean cancelable) {
        // Like the int confirm overload, but the flag only decides whether a touch outside the
        // dialog cancels it; results go to the activity.
        if (!activity.isFinishing()) {
            String strMessage = message == 0 ? null : activity.getString(message);
            String strTitle = activity.getString(title);
            String strOkTxt = activity.getString(strOk);
            String strCancelTxt = activity.getString(strCancel);
            ConfirmDialog dialog = new ConfirmDialog(activity, (DialogHost) activity, id,
                    view, strMessage, strTitle, strOkTxt, strCancelTxt, okAction,
                    cancelAction);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
        }
    }

    @Override
    public void showSelectorDialog() {
        if (!activity.isFinishing()) {
            // Built once and registered under 69912 so createDialog and closeDialog see the same
            // instance. It is not shown again while it is already visible.
            if (selectorDialog == null) {
                selectorDialog = new SelectionDialog(activity);
                dialogMap.put(69912, selectorDialog);
            }
            if (!selectorDialog.isShowing())
                selectorDialog.show();
        }
    }

    @Override
    public void showCommonDialog() {
        if (commonDialog == null) {
            commonDialog = new BindPhoneDialog(this.activity);
        }

        // The dismiss listener is set again on every call, replacing the last one. On dismiss with
        // a bound phone, the phone is copied into the cached UserInfo and a change broadcast with
        // lazy load false is sent. Without a logged-in user nothing is updated.
        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (commonDialog.getBound()) {
                    UserInfo ui = UserInfoManager.getInstance().getUserInfo();
                    if (ui != null) {
                        ui.setPhone(commonDialog.getPhone());
                        UserInfoManager.sendChangeBroadcast(activity, false);
                    }
                }
            }
        });

        // Building the dialog and setting its listener happen even while finishing; only show is
        // skipped.
        if (!activity.isFinishing()) {
            commonDialog.show();
        }
    }

    @Override
    public void showFeedDialog(int books, String userId, String name, int count) {
        UserInfo ui = UserInfoManager.getInstance().getUserInfo();
        // Without a logged-in user the caller gets a toast and UserLoginActivity instead of the
        // dialog.
        if (ui == null) {
            ToastUtils.showLongToast(activity, activity.getString(R.string.bookfragmentactivity_1));
            Intent in_account = new Intent(activity, UserLoginActivity.class);
            in_account.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(in_account);
        }else {
            // The first call creates the reward dialog; later calls reset the cached one to the
            // new books, userId, name and count.
            if (feedDialog == null) {
                feedDialog = new RewardDialog(activity, books, userId, name, count);
            } else {
                feedDialog.resetForBook(books, userId, name, count);
            }
            // Avoids a second show while the cached dialog is already visible.
            if (!activity.isFinishing() && !feedDialog.isShowing()) {
                feedDialog.show();
            }
        }
    }

    public void showLoadingDialog(int type, String... argement) {
        // A fresh ShareDialog is built on each call, and type and the string arguments are
        // forwarded to setAction before the show-or-dismiss check.
        final ShareDialog dialog = new ShareDialog(activity);
        dialog.setAction(type, argement);
        if(dialog.isShowing()){
            dialog.dismiss();
        }else{
            dialog.show();
        }
    }

    /**
     * Empty: this manager has nothing to release on stop.
     */
    public void onStop() {

    }

    @Override
    public boolean isDialogIgnored(int id) {
        // No dialog id is ever ignored by this manager.
        return false;
    }

    @Override
    public Object lookup(String name) {
        // Always returns null, so no name resolves to an object here.
        return null;
    }

    public void onDialogShown(int id) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns false so that key events on dialogs are never consumed by this manager.
        return false;
    }

}
