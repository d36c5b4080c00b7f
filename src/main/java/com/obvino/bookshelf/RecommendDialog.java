/*
 * Bottom-anchored dialog that lists recommendation groups, one RecommendItemView per RecItem taken
 * from BookshelfRecommendCache. The constructor fetches the list and builds the views, and each
 * item receives this dialog so it can draw click indexes from clickCounter and dismiss the dialog
 * when an entry is clicked. show() measures the whole list, caps the card at 80% of the screen
 * height, hides the divider under the last item and syncs the night-mode mask before displaying.
 */
package com.obvino.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.util.DensityUtil;

import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.OverlayUtils;

public class RecommendDialog extends Dialog {
    public ViewGroup rootLayout;// 根布局
    private int contentHeight;// 内容高度
    private int contentWidth;// 内容宽度
    private View mask;// 透明界面
    private LinearLayout bgLayout;
    private LinearLayout itemList;

    /** 页面点击计数*/
    public int clickCounter = -1;

    private List<RecItem> recInfos = null;

    public RecommendDialog(Context context) {
        super(context, R.style.dialog_tran);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.setCanceledOnTouchOutside(true);

        // A null or empty result leaves itemList without children; the dialog is still built and
        // can be shown.
        recInfos = BookshelfRecommendCache.getInstance().runAction(1);

        initView(context);
    }


    public void initView(Context context) {
        View bsRDialog = LayoutInflater.from(context).inflate(R.layout.mb_bookshlef_recom_dialog, null);
        bgLayout = (LinearLayout) bsRDialog.findViewById(R.id.bglayout);
        itemList = (LinearLayout) bsRDialog.findViewById(R.id.item_list);
        if(recInfos != null && recInfos.size() > 0) {

            for(int i = 0; i < recInfos.size(); i++) {
                // Each item pre-increments clickCounter for every clickable entry, so from the
                // starting value -1 the first entry gets index 0 and the rest count up across all
                // groups.
                RecommendItemView view = new RecommendItemView(context, recInfos.get(i), this);
                itemList.addView(view);
            }
        }

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(bsRDialog);

        WindowManager.LayoutParams a = getWindow().getAttributes();
        a.width = LayoutParams.MATCH_PARENT;
        a.height = LayoutParams.WRAP_CONTENT;

        this.rootLayout = (ViewGroup)bsRDialog.findViewById(R.id.root_layout);
        // Runs after layout so the measured height is known; the mask is sized to it and only
        // shown in night mode.
        this.rootLayout.post(new Runnable() {
            @Override
            public void run() {
                contentWidth = rootLayout.getMeasuredWidth();
                contentHeight = rootLayout.getMeasuredHeight();
                if (mask == null) {
                    mask = new View(getContext());
                    mask.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
                    if(OverlayUtils.isNightMode(getContext())) {
                        mask.setVisibility(View.VISIBLE);
                    } else {
                        mask.setVisibility(View.GONE);
                    }
                }

                rootLayout.addView(mask, new ViewGroup.LayoutParams(
                        LayoutParams.MATCH_PARENT, contentHeight));
            }

        });
    }

    @Override
    public void show() {
        // Example: with screenHeight 2000, scrHeight is 1600.
        int scrHeight = (int) (DensityUtil.screenHeight * 0.8);// 屏幕高度的80%
        int lHeight = 0;
        if(itemList != null) {
            // Measured with no constraints to learn the list's natural height before the dialog
            // itself is laid out.
            int w = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            itemList.measure(w, h);
            lHeight = itemList.getMeasuredHeight();
            // Only the last item's divider is hidden, so no line trails below the final group.
            if(itemList.getChildCount() > 0) {
                View lastChild = itemList.getChildAt(itemList.getChildCount() - 1);
                if(lastChild instanceof RecommendItemView) {
                    RecommendItemView itemView = (RecommendItemView)lastChild;
                    itemView.dividerView.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Example: a list measuring 1900 against scrHeight 1600 caps bgLayout at 1600, while one
        // of 1200 leaves the layout untouched.
        if(lHeight > scrHeight) {
            ViewGroup.LayoutParams params = bgLayout.getLayoutParams();
            if(params != null) {
                params.height = scrHeight;
            } else {
                params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, scrHeight);
            }
            bgLayout.setLayoutParams(params);
        }

        // Applied before super.show() so the mask matches the current night mode when the dialog
        // appears; mask is null until the posted runnable has run.
        if(mask != null) {
            if(OverlayUtils.isNightMode(getContext())) {
                mask.setVisibility(View.VISIBLE);
            } else {
                mask.setVisibility(View.GONE);
            }
        }

        super.show();
    }

}
