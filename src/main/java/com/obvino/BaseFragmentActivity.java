/*
 * Fragment-based counterpart of the plain base screen. It hears the same language, skin and
 * night-mode local broadcasts, records which lifecycle callback it last entered, and forwards
 * dialog and side-panel calls to a DialogManager created in onCreate. When a language change finds
 * that the locale code captured at construction no longer matches, it relaunches the screen with
 * its own intent. That happens at once if the screen is resumed, and otherwise at the next onStart
 * or onResume. It does no login, loading, toast, network check or transition handling.
 */
package com.obvino;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import com.obvino.util.PauseHandler;
import com.obvino.view.dialog.DialogCallback;

import jb.activity.mbook.BurnApp;

public class BaseFragmentActivity extends FragmentActivity implements DialogHost {



    private LocalBroadcastManager localBroadcastManager;

    private BroadcastReceiver extraReceiver;

    public static enum LifecycleState {
        CREATE, START, RESTART, RESUME, PAUSE, STOP, DESTROY
    }


    /**
     * Lets the anonymous receiver call the overridable onOtherBroadcast on this instance.
     */
    private BaseFragmentActivity hostActivity = this;

    /**
     * Registered directly in onCreate and unregistered in onDestroy, so broadcasts reach these
     * hooks only between those calls.
     */
    protected BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("jb.activity.mbook.action.LANGUAGE_CHANGED".endsWith(intent.getAction())) {
                onLanguageChanged();
                // The restart runs now only while resumed. Otherwise it waits for the next
                // onStart or onResume.
                if (lifecycleState == LifecycleState.RESUME) {
                    restartIfSessionInvalid();
                } else {
                    resumePending = true;
                }
            } else if("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR".equals(intent.getAction())){
                // This action runs the hook without scheduling a restart.
                onLanguageChanged();
            }else if ("jb.activity.mbook.action.SKIN_CHANGED".equals(intent.getAction())) {
                onSkinChanged();
            } else if ("jb.activity.mbook.action_NIGHT_MODE_TURN".equals(intent.getAction())) {
                onNightModeChanged();
            } else {
                hostActivity.onOtherBroadcast(context, intent);
            }
        }
    };

    protected void onLanguageChanged() {

    }

    /**
     * The default forwards to onSkinUpdated; subclasses may override either level.
     */
    protected void onSkinChanged() {
        onSkinUpdated();
    }

    protected void onNightModeChanged() {
        onNightModeUpdated();
    }

    protected void onSkinUpdated() {
    }

    protected void onNightModeUpdated() {

    }

    protected void onOtherBroadcast(Context context, Intent intent) {
    }

    /**
     * Runs in onCreate before the receiver is registered with the same filter, so actions a
     * subclass adds here are heard. The default does nothing, and registration does not depend on
     * it.
     */
    protected void registerLanguageReceiver(IntentFilter intentFilter) {
    }

    /**
     * Locale code taken at construction; it is compared and refreshed by restartIfSessionInvalid.
     */
    private String sessionToken = BurnApp.getLocaleCode();

    /**
     * Set when a language change arrives outside RESUME, and cleared by the first of onStart or
     * onResume that sees it.
     */
    private boolean resumePending = false;

    private LifecycleState lifecycleState = LifecycleState.CREATE;

    /**
     * Nothing happens while the locale still matches sessionToken. Refreshing the token before
     * relaunching makes repeated broadcasts harmless, and here finish and startActivity carry no
     * transition override.
     */
    protected void restartIfSessionInvalid() {
        if (!BurnApp.isLocale(sessionToken)) {
            sessionToken = BurnApp.getLocaleCode();
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycleState = LifecycleState.CREATE;
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED");
        intentFilter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR");
        intentFilter.addAction("jb.activity.mbook.action.SKIN_CHANGED");
        intentFilter.addAction("jb.activity.mbook.action_NIGHT_MODE_TURN");

        registerLanguageReceiver(intentFilter);
        // The receiver is registered here regardless of what registerLanguageReceiver did.
        localBroadcastManager.registerReceiver(settingsReceiver, intentFilter);

        // Every dialog method below uses this manager, which is null until this line, so none of
        // them may be called before onCreate.
        dialogDelegate = DialogManagerFactory.getInstance().createManager(this);
    }

    public int getPageType() {
        return 0;
    }

    @Override
    protected void onStart() {
        lifecycleState = LifecycleState.START;

        // Applies a language change that arrived while stopped, before super.onStart makes the
        // screen visible.
        if (this.resumePending) {
            this.resumePending = false;
            restartIfSessionInvalid();
        }

        super.onStart();
    }

    @Override
    protected void onRestart() {
        lifecycleState = LifecycleState.RESTART;
        super.onRestart();
    }


    @Override
    protected void onResume() {
        lifecycleState = LifecycleState.RESUME;
        super.onResume();
        // Covers a change that arrived after onStart or during a pause that did not reach onStop.
        if (this.resumePending) {
            this.resumePending = false;
            restartIfSessionInvalid();
        }
        // On every resume the manager's onStop runs and then onDialogShown with this screen's page
        // type, which is 0 unless overridden.
        dialogDelegate.onStop();
        dialogDelegate.onDialogShown(getPageType());
    }

    @Override
    protected void onPause() {
        lifecycleState = LifecycleState.PAUSE;
        super.onPause();
        // Each pause of any screen built on this class pauses the shared PauseHandler instance.
        PauseHandler.getInstance().pause();
    }

    @Override
    protected void onStop() {
        lifecycleState = LifecycleState.STOP;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleState = LifecycleState.DESTROY;
        // Removed before super.onDestroy so no broadcast reaches the hooks of a destroyed screen.
        localBroadcastManager.unregisterReceiver(settingsReceiver);
        super.onDestroy();

        if (extraReceiver != null) {
            this.unregisterReceiver(extraReceiver);
        }
    }

    @Override
    public Object lookup(String name) {
        // Every name yields null unless a subclass overrides this.
        return null;
    }

    private DialogManager dialogDelegate = null;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = dialogDelegate.createDialog(id);
        // A null from the manager sends the id to the platform's default handling.
        if (dialog != null) return dialog;
        else return super.onCreateDialog(id);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The dialog manager may consume a key-up; only keys it does not consume reach the
        // platform.
        if (dialogDelegate.handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        dialogDelegate.onCancel(dialog);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return dialogDelegate.onKey(dialog, keyCode, event);
    }

    @Override
    public void openSide1() {
        dialogDelegate.openSide1();
    }

    @Override
    public void openSide2() {
        dialogDelegate.openSide2();
    }

    @Override
    public void openSide4() {
        dialogDelegate.openSide4();
    }

    @Override
    public void openSide5() {
        dialogDelegate.openSide5();
    }

    @Override
    public void openSide3() {
        dialogDelegate.openSide3();
    }

    @Override
    public void showExitDialog() {
        dialogDelegate.showExitDialog();
    }

    @Override
    public void showConfirmDialog(int title, View msg, String positiveText, String neutralText, String negativeText, String positiveColor, String neutralColor, String negativeColor) {
        dialogDelegate.showConfirmDialog(title, msg, positiveText, neutralText, negativeText, positiveColor, neutralColor, negativeColor);
    }

    @Override
    public void showConfirmDialog(DialogCallback dialogCallback, int title, View msg, int positiveText, int neutralText, int negativeText, int positiveColor, String neutralColor, String negativeColor) {
        dialogDelegate.showConfirmDialog(dialogCallback, title, msg, positiveText, neutralText, negativeText, positiveColor, neutralColor, negativeColor);
    }

    @Override
    public void closeDialog(int tag) {
        dialogDelegate.closeDialog(tag);
    }

    @Override
    public boolean isDialogIgnored(int tag) {
        return dialogDelegate.isDialogIgnored(tag);
    }

    @Override
    public void onResult(DialogInterface dialog, int tag, int which, String input) {
        dialogDelegate.onResult(dialog, tag, which, input);
    }

    @Override
    public void showCancelableDialog(int icon, View msg, int which, int tag, int titleRes, int okRes, String positiveText, String neutralText, boolean cancelable) {
        dialogDelegate.showCancelableDialog(icon, msg, which, tag, titleRes, okRes, positiveText, neutralText, cancelable);
    }

    @Override
    public void showSelectorDialog(){
        dialogDelegate.showSelectorDialog();
    }

    @Override
    public void showCommonDialog(){
        dialogDelegate.showCommonDialog();
    }

    @Override
    public void showFeedDialog(int position,String title,String contentCode,int feedType){
        dialogDelegate.showFeedDialog(position, title, contentCode, feedType);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
