package com.obvino.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * One tappable label (a book tag) for a LabelWrapLayout.
 */
public class LabelItemView extends TextView {
    private String label;

    public LabelItemView(Context context) {
        super(context);
        int h = getResources().getDimensionPixelSize(R.dimen.label_padding_h);
        int v = getResources().getDimensionPixelSize(R.dimen.label_padding_v);
        setPadding(h, v, h, v);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setSingleLine(true);
    }

    public void setLabe(String label) {
        this.label = label;
        setText(label);
    }

    public String getLabe() {
        return label;
    }

    /**
     * The label's background; a selector resource also gives the text its state colours when it
     * has a colour state list of the same name.
     */
    public void setTextViewBackground(int resId) {
        setBackgroundResource(resId);
    }
}
