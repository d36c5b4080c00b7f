package com.tortetix.gomopay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetix.gomopay.R;

/**
 * The pay loading box: a spinner in the pay channel's color over an optional line of text. It
 * can't be cancelled by the user; the SDK dismisses it when the step ends.
 */
public class PayLoadingDialog extends Dialog {
    private final TextView mText;

    public PayLoadingDialog(Activity activity, int color) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gogame_pay_load_dialog);
        setCancelable(false);
        ProgressBar progress = (ProgressBar) findViewById(R.id.pb_load);
        progress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mText = (TextView) findViewById(R.id.tv_load_dialog);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void showText(boolean show) {
        mText.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
