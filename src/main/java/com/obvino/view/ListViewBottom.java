package com.obvino.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvino.list.FooterStateListener;
import com.obvino.list.RetryClickListener;

import jb.activity.mbook.R;

/**
 * List footer. States: 0 hidden, 1 loading, 2 failed (a tap retries), 3 no more data. A click while
 * loading or failed asks the request listener for the next page.
 */
public class ListViewBottom extends LinearLayout implements FooterStateListener, View.OnClickListener {
    private final ProgressBar progress;
    private final TextView text;
    private RetryClickListener requestListener;
    private int state = 0;

    public ListViewBottom(Context context) {
        this(context, null);
    }

    public ListViewBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = getResources().getDimensionPixelSize(R.dimen.list_footer_padding);
        setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progress);
        text = new TextView(context);
        text.setTextColor(getResources().getColor(R.color.text_secondary));
        text.setPadding(pad, 0, 0, 0);
        addView(text);
        setOnClickListener(this);
        setFooterState(0);
    }

    public void setOnClickReuqest(RetryClickListener listener) {
        this.requestListener = listener;
    }

    @Override
    public void setFooterState(int state) {
        this.state = state;
        setVisibility(state == 0 ? GONE : VISIBLE);
        progress.setVisibility(state == 1 ? VISIBLE : GONE);
        if (state == 1) {
            text.setText(R.string.list_footer_loading);
        } else if (state == 2) {
            text.setText(R.string.list_footer_retry);
        } else if (state == 3) {
            text.setText(R.string.list_footer_no_more);
        }
    }

    @Override
    public void onClick(View v) {
        if ((state == 1 || state == 2) && requestListener != null) {
            setFooterState(1);
            requestListener.onRequestClick(this);
        }
    }
}
