package com.obvino.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs. A given callback receives the dialog's cancel and key events; init
 * runs from the constructor, after the callback is set and before the subclass constructor body.
 */
public class BaseDialog extends Dialog {
    protected DialogCallback callback;

    public BaseDialog(Context context, int theme) {
        this(context, theme, null);
    }

    public BaseDialog(Context context, int theme, DialogCallback callback) {
        super(context, theme);
        this.callback = callback;
        if (callback != null) {
            setOnCancelListener(callback);
            setOnKeyListener(callback);
        }
        init(context);
    }

    protected void init(Context context) {
    }

    /**
     * Whether the back key closes the dialog.
     */
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isCancelable()) {
            super.onBackPressed();
        }
    }
}
