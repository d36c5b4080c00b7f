package com.obvino.view.dialog;

import android.content.Context;
import android.view.Window;

import jb.activity.mbook.R;

/**
 * Loading dialog: a spinner with a "loading" line.
 */
public class BaseDialog2 extends BaseDialog {

    public BaseDialog2(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mb_dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
