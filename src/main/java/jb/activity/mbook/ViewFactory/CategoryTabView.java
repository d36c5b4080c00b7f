/*
 * Lays out a recommendation item's RecInfos in a non-scrolling grid. A tap first plays a shake
 * animation on the tapped cell, and the matching RecInfo is opened through RecViewFactory only
 * when that animation ends. The position is passed from the tap to the animation end through
 * clickedPosition, because the single shakeAnimation instance reports to this view.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.recom.RecomItem;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class CategoryTabView extends FrameLayout implements
        Animation.AnimationListener, AdapterView.OnItemClickListener, RecomItem {
    private NoScrollGridView gridView;
    private CategoryTabAdapter adapter;
    private Context context;
    private Animation shakeAnimation;
    private RecViewFactory opener;
    /**
     * Written by onItemClick and read in onAnimationEnd. A second tap before the first shake ends
     * overwrites it.
     */
    private int clickedPosition;
    private RecItem data;
    private List<RecInfo> recInfos;

    public CategoryTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        opener = RecViewFactory.getInstance();
        inflate(context, R.layout.layout_simple_label, this);
        gridView = (NoScrollGridView) this
                .findViewById(R.id.simple_lable_table_item_nsgv);
        adapter = new CategoryTabAdapter(context);
        shakeAnimation = AnimationUtils.loadAnimation(context,
                R.anim.animation_shake);
        shakeAnimation.setAnimationListener(this);
    }

    @Override
    public void setData(RecItem recItem) {
        if (recItem == null) {
            return;
        }
        // The RecInfos are copied only when a different RecItem arrives, so binding the same item
        // again reuses the earlier copy. The adapter and click listener are reattached on every
        // call.
        if (recItem != data) {
            data = recItem;
            recInfos = new ArrayList<>();
            recInfos.addAll(recItem.getRecInfos());
        }
        adapter.setItems(recInfos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    public RecItem getData() {
        return data;
    }

    @Override
    public int getItemType() {
        // Uses the item's style as its type, or 0 before any data is set.
        return data == null ? 0 : data.getStyle();
    }

    public List<RecInfo> getList() {
        return recInfos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        clickedPosition = position;
        view.startAnimation(shakeAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        opener.openRecInfo(context, recInfos.get(clickedPosition));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void clear() {

    }

}
