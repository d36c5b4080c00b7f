package com.obvino.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * Whole-page network failure state with a retry button.
 */
public class NetFailShowView extends LinearLayout implements View.OnClickListener {

    public interface OnTryAgainClickListener {
        void tryAgainClickListener(View v);
    }

    private OnTryAgainClickListener listener;

    public NetFailShowView(Context context) {
        this(context, null);
    }

    public NetFailShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.mb_net_fail);
        addView(icon);
        TextView text = new TextView(context);
        text.setText(R.string.net_error_tip);
        text.setTextColor(getResources().getColor(R.color.text_secondary));
        text.setGravity(Gravity.CENTER);
        addView(text);
        Button retry = new Button(context);
        retry.setId(R.id.netfail_retry);
        retry.setText(R.string.net_fail_retry);
        retry.setTextColor(getResources().getColor(R.color.button_text));
        retry.setBackgroundResource(R.drawable.mb_button_selector);
        retry.setOnClickListener(this);
        addView(retry);
    }

    public void setOnTryAgainClickListener(OnTryAgainClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.tryAgainClickListener(v);
        }
    }
}
