/*
 * Base screen that routes app-wide local broadcasts for language, skin and night mode to
 * overridable hooks, records which lifecycle callback it last entered, and forwards dialog and
 * side-panel requests to a DialogManager built in onCreate. On a language-change broadcast it
 * compares the locale code captured at construction with the current one. If they differ, it
 * finishes this screen and starts it again with the same intent; while not resumed, that restart
 * is postponed through resumePending until onStart or onResume. It also sends a login request and
 * stores the user fields it returns, shows a loading dialog and short toasts, and plays slide
 * transitions on start and finish.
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
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.analytics.agent.AnalyticsUtils;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.prefs.UserInfoStore;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.util.PauseHandler;
import com.obvino.util.ToastUtils;
import com.obvino.view.dialog.DialogCallback;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import jb.activity.mbook.BurnApp;
import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;
import jb.activity.mbook.ui.dialog.LoadingDialog;
import jb.activity.mbook.utils.log.Logger;

import com.obvino.http.NetworkType;

/**
 * T is the type of the presenter a subclass attaches through setPresenter; this class only stores
 * it and never calls it.
 */
public class BaseActivity<T> extends Activity implements DialogHost {

    /**
     * Created on the first showLoading and reused afterwards; it stays null until then, which
     * hideLoading tolerates.
     */
    public LoadingDialog loadingDialog;

    public T presenter;

    public String tag;

    /**
     * Removed from the activity itself, not from the local broadcast manager, in onDestroy, and
     * only when non-null.
     */
    private BroadcastReceiver extraReceiver;

    public void setPresenter(T target) {
        this.presenter = target;
    }

    /** A page state, shown as the dialog of that id. */
    public void showStatus(int which) {
        // showDialog goes through onCreateDialog, so the id is first offered to the dialog
        // manager; the platform keeps a managed dialog per id and reuses it on later calls.
        showDialog(which);
    }

    /**
     * Sends a GET with the parameters c=Api, m=home and a=login and asks for the JSON parser.
     * Nothing is returned; failures and missing connectivity only produce a log line.
     */
    public void requestLogin() {
        HttpRequest request = new HttpRequest();
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.addParam("c", "Api");
        request.addParam("m", "home");
        request.addParam("a", "login");
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);

        request.setCallback(new ResultCallback() {
            @Override
            public void onNoNetwork(ApiRequest request) {
                Logger.log("login notNetConnection:" + request.getResponse());
            }

            @Override
            public void onSuccess(ApiRequest request) {
                Logger.log("login finish:" + request.getResponse());
            }

            @Override
            public void onError(ApiRequest request) {
                Logger.log("login error:" + request.getResponse());
            }

            @Override
            public void onResult(ApiRequest request, final BaseControl reply) {
                Logger.log("login:" + reply);
                // Parsing and saving are posted through runOnUiThread, which runs the block at
                // once when already on the UI thread and otherwise queues it there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a NamedControl reply carries the text; a reply of any other type is
                        // dropped without a log.
                        if (reply instanceof NamedControl) {
                            NamedControl control = (NamedControl) reply;
                            String data = control.getText();
                            Logger.log(data);
                            JSONObject result;
                            // A parse error is turned into null, so a failure and a null result
                            // both end the block the same way and leave the stored user data
                            // unchanged.
                            try {
                                result = JSONObject.parseObject(data);
                            } catch (JSONException e) {
                                result = null;
                            }
                            if (result == null) {
                                return;
                            }
                            String ggid = result.getString("ggid");
                            String name = result.getString("name");
                            String last_name = result.getString("last_name");
                            // The nickname prefers name, then last_name, then an empty string. For
                            // example, name "x" with last_name "y" gives "x", while name "" with
                            // last_name null gives "".
                            if (!TextUtils.isEmpty(name)) {
                                last_name = name;
                            } else if (TextUtils.isEmpty(last_name)) {
                                last_name = "";
                            }
                            // ggid is not checked, so a missing key writes null into the global
                            // value, UserModel and the store alike; UserModel.save runs before
                            // saveUserInfo.
                            GlobalVar.setGGNum(ggid);

                            UserModel.ggid = ggid;
                            UserModel.nickname = last_name;
                            UserModel.save();
                            UserInfoStore.getInstance().saveUserInfo();
                        }
                    }
                });
            }

            // This callback never reports itself as cancelled, whatever state the screen is in.
            @Override
            public boolean isCancelled() {
                return false;
            }
        }, true);

        request.start();
    }

    /**
     * Returns whether a network is connected. The toast shows only when showTip is true and there is none.
     */
    public boolean checkNetwork(boolean showTip) {
        // -1 is the only value treated as offline; any other type counts as connected.
        boolean netB = NetworkType.getType(this) != -1;
        if (showTip && !netB) {
            ToastUtils.showShortToast(BaseActivity.this, getString(R.string.net_error_tip));
        }
        return netB;
    }

    /**
     * Only RESUME is ever tested, to decide whether a language restart may run at once or must
     * wait.
     */
    public static enum LifecycleState {
        CREATE, START, RESTART, RESUME, PAUSE, STOP, DESTROY
    }

    /**
     * Read right after the matching super call; setting either to false keeps the platform's
     * default transition.
     */
    public boolean startAnimEnabled = true;
    public boolean finishAnimEnabled = true;

    /**
     * Lets the anonymous receiver reach the overridable onOtherBroadcast on this instance.
     */
    private BaseActivity hostActivity = this;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Registered with the local broadcast manager in onCreate and unregistered in onDestroy, so
     * only broadcasts sent between those two calls reach these hooks.
     */
    protected BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("jb.activity.mbook.action.LANGUAGE_CHANGED".endsWith(intent.getAction())) {
                onLanguageChanged();
                // A restart runs at once only while resumed. Otherwise it is deferred to the next
                // onStart or onResume through resumePending.
                if (lifecycleState == LifecycleState.RESUME) {
                    restartIfSessionInvalid();
                } else {
                    resumePending = true;
                }
            } else if ("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR".equals(intent.getAction())){
                // This action runs the language hook but never schedules a restart.
                onLanguageChanged();
            }else if ("jb.activity.mbook.action.SKIN_CHANGED".equals(intent.getAction())) {
                onSkinChanged();
            } else if ("jb.activity.mbook.action_NIGHT_MODE_TURN".equals(intent.getAction())) {
                onNightModeChanged();
            } else {
                // Actions not handled above, such as the activity message action added to the
                // filter in onCreate, end up here.
                hostActivity.onOtherBroadcast(context, intent);
            }
        }
    };

    /**
     * Subclasses return false to skip the offline toast in onCreate.
     */
    protected boolean shouldCheckNetwork() {
        return true;
    }

    protected void onLanguageChanged() {

    }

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
     * Needs localBroadcastManager, which onCreate sets just before calling this, so it cannot run
     * earlier.
     */
    protected void registerLanguageReceiver(IntentFilter intentFilter) {
        localBroadcastManager.registerReceiver(settingsReceiver, intentFilter);
    }

    /**
     * The broadcast stays inside the app process and reaches any receiver registered with the same
     * manager whose filter holds the action.
     */
    protected final void sendLocalBroadcast(String action) {
        localBroadcastManager.sendBroadcast(new Intent(action));
    }

    /**
     * Locale code captured when the instance is constructed; restartIfSessionInvalid compares
     * against it and refreshes it before relaunching.
     */
    private String sessionToken = BurnApp.getLocaleCode();

    /**
     * Set when a language change arrives outside RESUME, and cleared by whichever of onStart or
     * onResume sees it first.
     */
    private boolean resumePending = false;

    private LifecycleState lifecycleState = LifecycleState.CREATE;

    /**
     * Runs only when BurnApp reports that the current locale no longer matches sessionToken.
     * Because the token is refreshed first, repeated broadcasts after one restart do nothing.
     * finish and startActivity are the overridden versions, so both slide transitions apply when
     * enabled.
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

        // Must be assigned before registerLanguageReceiver, which uses it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED");
        intentFilter.addAction("jb.activity.mbook.action.LANGUAGE_CHANGED_NONEEDRESTAR");
        intentFilter.addAction("jb.activity.mbook.action.SKIN_CHANGED");
        intentFilter.addAction("jb.activity.mbook.action_NIGHT_MODE_TURN");
        intentFilter.addAction("com.jb.obvino.ACTIVITY_MESSAGE");

        registerLanguageReceiver(intentFilter);

        // Every dialog method below calls this manager, which is null until this line, so none of
        // them may run before onCreate.
        dialogDelegate = DialogManagerFactory.getInstance().createManager(this);

        Logger.log("onCreate=>");

        // The boolean result is discarded here; only the toast matters when offline.
        if (shouldCheckNetwork()) {
            checkNetwork(true);
        }
    }

    public void openActivity(Class claz) {
        Intent intent = new Intent(this, claz);
        startActivity(intent);
    }

    /**
     * Passed to the dialog manager on each resume; 0 unless a subclass overrides it.
     */
    public int getPageType() {
        return 0;
    }

    @Override
    protected void onStart() {
        lifecycleState = LifecycleState.START;

        // A language change that arrived while not resumed is applied here, before super.onStart,
        // or in onResume after a return from pause.
        if (this.resumePending) {
            this.resumePending = false;
            restartIfSessionInvalid();
        }

        super.onStart();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (startAnimEnabled) {
            // overridePendingTransition has to follow the launch directly to apply to it, which is
            // why it comes after super.startActivity.
            overridePendingTransition(R.anim.activity_start_from_right, R.anim.activity_start_out_to_left);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (finishAnimEnabled) {
            // Called after super.finish so the closing transition applies to this finish.
            overridePendingTransition(R.anim.activity_finish_to_left,
                    R.anim.activity_finish_from_right);
        }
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
        // Catches a change that arrived after onStart, or during a pause that did not reach
        // onStop.
        if (this.resumePending) {
            this.resumePending = false;
            restartIfSessionInvalid();
        }
        // On each resume the manager's onStop runs and then onDialogShown with this screen's page
        // type, after any pending restart and before analytics.
        dialogDelegate.onStop();
        dialogDelegate.onDialogShown(getPageType());
        AnalyticsUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        lifecycleState = LifecycleState.PAUSE;
        super.onPause();
        // The shared PauseHandler instance is paused on every pause of any screen built on this
        // class.
        PauseHandler.getInstance().pause();
        AnalyticsUtils.onPause(this);
    }

    @Override
    protected void onStop() {
        lifecycleState = LifecycleState.STOP;
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        lifecycleState = LifecycleState.DESTROY;
        // Unregistered before super.onDestroy so no later broadcast reaches the hooks of a
        // destroyed screen.
        localBroadcastManager.unregisterReceiver(settingsReceiver);
        super.onDestroy();

        if (extraReceiver != null) {
            this.unregisterReceiver(extraReceiver);
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (null == loadingDialog) {
            return;
        }
        loadingDialog.dismiss();
    }

    @Override
    public Object lookup(String name) {
        return null;
    }

    /**
     * Stores and returns the same tag, so a caller can assign and use it in one expression.
     */
    protected String rememberTag(String tag) {
        return this.tag = tag;
    }

    private DialogManager dialogDelegate = null;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = dialogDelegate.createDialog(id);
        // A null from the manager means it does not know the id, so the platform default handles
        // it.
        if (dialog != null) return dialog;
        else return super.onCreateDialog(id);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The dialog manager sees each key-up first; only keys it does not consume reach the
        // platform's handling.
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

    //消息
    public void showMessageRes(@StringRes int stringId) {
        showMessage(getString(stringId));
    }

    public void showMessage(String text) {
        // Null or empty text shows nothing. Any other text is logged at error level under the tag
        // "ads" and shown as a short toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Log.e("ads", "msg:" + text);
        ToastUtils.showShortToast(this, text);
    }

    @Override
    public void showConfirmDialog(int title, View msg, String positiveText, String neutralText, String negativeText, String positiveColor, String neutralColor, String negativeColor) {
        dialogDelegate.showConfirmDialog(title, msg, positiveText, neutralText, negativeText, positiveColor, neutralColor, negativeColor);
    }

    /**
     * Overload taking a callback with string labels and colors; unlike its neighbours it is not
     * part of DialogHost.
     */
    public void showConfirmDialog(DialogCallback dialogCallback, int title, View msg, String positiveText, String neutralText, String negativeText, String positiveColor, String neutralColor, String negativeColor) {
        dialogDelegate.showConfirmDialog(dialogCallback, title, msg, positiveText, neutralText, negativeText, positiveColor, neutralColor, negativeColor);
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

    public void showLoadingDialog(int text,String... params){
        dialogDelegate.showLoadingDialog(text,params);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** Back to the main screen, closing the screens above it. */
    public void goHome() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing BookFragmentActivity
        // in the task; the start transition still applies through the overridden startActivity.
        Intent intent = new Intent(this, com.obvino.fragment.BookFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
