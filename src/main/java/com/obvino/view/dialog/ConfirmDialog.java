package com.obvino.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * Message or custom view with a title and up to two buttons. A button sends the callback
 * onResult(dialog, id, 1, okAction) for ok and onResult(dialog, id, 2, cancelAction) for cancel;
 * the callback closes the dialog. A button whose text is empty is hidden.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    private final int dialogId;
    private final String okAction;
    private final String cancelAction;

    public ConfirmDialog(Context context, DialogCallback callback, int id, View view, String message,
                         String title, String ok, String cancel, String okAction, String cancelAction) {
        super(context, R.style.dialog_tran, callback);
        this.dialogId = id;
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mb_dialog_confirm);
        show(R.id.confirm_title, title);
        show(R.id.confirm_message, message);
        show(R.id.confirm_ok, ok);
        show(R.id.confirm_cancel, cancel);
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ((FrameLayout) findViewById(R.id.confirm_content)).addView(view);
        }
        findViewById(R.id.confirm_ok).setOnClickListener(this);
        findViewById(R.id.confirm_cancel).setOnClickListener(this);
    }

    private void show(int viewId, String text) {
        TextView v = (TextView) findViewById(viewId);
        v.setText(text);
        v.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public int getDialogId() {
        return dialogId;
    }

    @Override
    public void onClick(View v) {
        boolean ok = v.getId() == R.id.confirm_ok;
        if (callback != null) {
            callback.onResult(this, dialogId, ok ? 1 : 2, ok ? okAction : cancelAction);
        } else {
            cancel();
        }
    }
}
