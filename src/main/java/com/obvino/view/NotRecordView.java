package com.obvino.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * Whole-page "no records" state.
 */
public class NotRecordView extends LinearLayout {

    public NotRecordView(Context context) {
        this(context, null);
    }

    public NotRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.mb_no_record);
        addView(icon);
        TextView text = new TextView(context);
        text.setText(R.string.no_record);
        text.setTextColor(getResources().getColor(R.color.text_secondary));
        addView(text);
    }
}
