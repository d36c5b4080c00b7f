/*
 * Manages one shared payment loading dialog held in static fields: shows it for an Activity with a
 * tint color and text, and dismisses it. show() and dismiss() post their work to a main-looper
 * Handler created on first use. The Google- and MOL-style helpers build and show the dialog
 * directly on the caller's thread, so as Android UI calls they belong on the main thread.
 */
package com.tortetix.gomopay.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.gomopay.R;
import com.tortetix.gomopay.widget.PayLoadingDialog;

import java.lang.ref.WeakReference;

public class LoadingDialogUtil {
    /**
     * Created lazily by the first show() or dismiss() call.
     */
    private static Handler MAIN_HANDLER = null;
    private static PayLoadingDialog sLoadingDialog = null;
    private static WeakReference<Activity> sContextWeakReference;
    /**
     * Tint colors for the two dialog styles.
     */
    public static final int COLOR_GOOGLE_PAY = Color.parseColor("#009688");
    public static final int COLOR_MOL_PAY = Color.parseColor("#FFF12937");


    public static void show(final Activity context, final boolean isShowText, final int color) {

        if (null == MAIN_HANDLER) {
            MAIN_HANDLER = new Handler(Looper.getMainLooper());
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                showDialog(context, isShowText, color);
            }
        });
    }

    public static void dismiss() {
        if (null == MAIN_HANDLER) {
            MAIN_HANDLER = new Handler(Looper.getMainLooper());
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Errors from dismiss are ignored and the reference is cleared, so the next show
                // builds a new dialog. A dialog that is not showing stays referenced.
                if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                    try {
                        sLoadingDialog.dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                    sLoadingDialog = null;
                }
            }
        });
    }


    private static void showDialog(Activity context, boolean isShowText, int color, String txt) {
        // Skips a null or finishing activity. A dialog that is still showing is reused unchanged,
        // so the color, text and text flag of the new call are ignored.
        if (context == null) return;
        sContextWeakReference = new WeakReference<>(context);
        Activity activity = sContextWeakReference.get();
        if (activity == null || activity.isFinishing()) return;
        if (sLoadingDialog == null || !sLoadingDialog.isShowing()) {
            sLoadingDialog = new PayLoadingDialog(activity, color);
        }
        if (!sLoadingDialog.isShowing() && !activity.isFinishing()) {
            sLoadingDialog.show();
            if(!TextUtils.isEmpty(txt)) {
                sLoadingDialog.setText(txt);
            } else {
                // An empty txt falls back to the gomo_progress_dialog_message string resource.
                sLoadingDialog.setText(context.getResources().getString(R.string.gomo_progress_dialog_message));
            }
            // The text and its visibility are applied after show(), and only when a new show
            // actually happened.
            sLoadingDialog.showText(isShowText);
        }
    }

    private static void showDialog(Activity context, boolean isShowText, int color) {
        showDialog(context, isShowText, color, "");
    }

    public static void showGooglePayStyleDialog(Activity context, boolean isShowText) {
        showDialog(context, isShowText, Color.parseColor("#009688"));
    }

    public static void showGooglePayStyleDialog(Activity context, boolean isShowText, String txt) {
        showDialog(context, isShowText, COLOR_GOOGLE_PAY, txt);
    }

    public static void showMolPayStyleDialog(Activity context, boolean isShowText) {
        showDialog(context, isShowText, COLOR_MOL_PAY);
    }

}
