package jb.activity.mbook.business.selecter.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.obvino.view.LabelItemView;

import jb.activity.mbook.R;

/**
 * A label of the selection dialog that a tap selects, or clears when it may be cleared
 * (setNeedCancel); the listener hears of each change made by a tap.
 */
public class SelectLabelItemView extends LabelItemView implements View.OnClickListener {

    /** Hears of a label selected or cleared by a tap. */
    public interface SelectListener {
        void onSelectChanged(SelectLabelItemView view, boolean isSelected);
    }

    private int infoId;

    private boolean needCancel;

    private SelectListener selectListener;

    public SelectLabelItemView(Context context) {
        super(context);
        setTextViewBackground(R.drawable.mb_select_label_selector);
        setOnClickListener(this);
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public int getInfoId() {
        return infoId;
    }

    /** A small mark at the label's right: the big categories have one. */
    public void setCompoundDrawable(boolean show) {
        ColorDrawable mark = null;
        if (show) {
            mark = new ColorDrawable(0xFF2E7D6B);
            int size = getResources().getDimensionPixelSize(R.dimen.label_padding_v);
            mark.setBounds(0, 0, size, size);
        }
        setCompoundDrawables(null, null, mark, null);
    }

    public void setNeedCancel(boolean needCancel) {
        this.needCancel = needCancel;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void select() {
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }

    @Override
    public void onClick(View v) {
        if (isSelected()) {
            if (!needCancel) {
                return;
            }
            deselect();
        } else {
            select();
        }
        if (selectListener != null) {
            selectListener.onSelectChanged(this, isSelected());
        }
    }
}
