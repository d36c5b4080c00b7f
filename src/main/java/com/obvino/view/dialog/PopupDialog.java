package com.obvino.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jb.activity.mbook.R;

/**
 * Full-width menu at the bottom of the screen; subclasses build its content in createView, which
 * runs when the dialog is first created, after their constructor.
 */
public class PopupDialog extends BaseDialog {

    public PopupDialog(Context context) {
        super(context, R.style.dialog_popup);
        setCanceledOnTouchOutside(true);
    }

    protected View createView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = createView();
        if (view != null) {
            setContentView(view);
        }
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
