/*
 * Builds the section views of the special page inside one LinearLayout. addSection turns each
 * RecItem into a view chosen by its style: 10 banner, 11 lump, 12 free book list, 13
 * BookSpecialBookView. Any other style adds nothing. Created views are also kept in itemViews, and
 * clearItems empties both the list and the container. A pace counter gives each style-13 section
 * the next number for its divider color.
 */
package com.obvino.special;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvino.free.BookFreeBannerView;
import com.obvino.free.BookFreeBookView;
import com.obvino.free.BookFreeLumpView;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.recom.RecomItem;
import com.obvino.util.AnimationUtil;
import com.obvino.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookSpecialListController implements ImageLoader.ImageLoadListener {
    private Context context;
    private LinearLayout container;
    private List<ImageView> pendingCovers = new ArrayList<ImageView>();
    /**
     * RecomItem views in the order they were created; emptied together with the container.
     */
    private List<RecomItem> itemViews = new ArrayList<RecomItem>();
    /**
     * Starts at 1, and nextPace increments before returning, so the first style-13 section gets 2.
     * clearItems does not reset it.
     */
    int pace = 1;

    public BookSpecialListController(Context context, LinearLayout view) {
        this.context = context;
        this.container = view;
        // Clears the container so any children it already had are removed before sections are
        // added.
        clearItems();
    }

    /**
     * 清除所有条目
     */
    public void clearItems() {
        container.removeAllViews();
        itemViews.clear();
    }

    /**
     * 新加一个条目
     */
    public void addSection(RecItem item) {
        // Null items and unknown styles add no child, so getChildCount counts only built sections.
        if (item != null) {
            View itemView = createItemView(item);
            if (itemView != null) {
                container.addView(itemView);
            }
        }
    }

    /**
     * BookSpecialPresenter reports this as its item count; with no container it is 0.
     */
    public int getChildCount() {
        if (container != null) {
            return container.getChildCount();
        } else {
            return 0;
        }
    }

    /**
     * 创建一条
     */
    private View createItemView(RecItem data) {
        View itemView = null;
        if (context == null) {
            return null;
        }
        // Each case sets the data before tracking the view, and only style 13 also takes a pace.
        switch (data.getStyle()) {
            case 10: {
                BookFreeBannerView bannerView = new BookFreeBannerView(context, null);
                itemView = bannerView;
                bannerView.setData(data);
                itemViews.add(bannerView);
                break;
            }
            case 11: {
                BookFreeLumpView lumpView = new BookFreeLumpView(context, null);
                itemView = lumpView;
                lumpView.setData(data);
                itemViews.add(lumpView);
                break;
            }
            case 12: {
                BookFreeBookView bookView = new BookFreeBookView(context, null);
                itemView = bookView;
                bookView.setData(data);
                itemViews.add(bookView);
                break;
            }
            case 13: {
                BookSpecialBookView specialView = new BookSpecialBookView(context, null);
                itemView = specialView;
                specialView.setData(data);
                specialView.setPace(nextPace());
                itemViews.add(specialView);
                break;
            }
            default:
                itemView = null;
                break;
        }
        return itemView;
    }

    public int nextPace() {
        pace++;
        return pace;
    }

    /**
     * Sets the first queued cover whose tag equals the URL and stops, leaving that view in the
     * queue.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        if (bitmap != null) {
            for (int i = 0; i < pendingCovers.size(); i++) {
                ImageView coverView = pendingCovers.get(i);
                if (coverView.getTag().equals(tag)) {
                    AnimationUtil.showBitmap(coverView, bitmap);
                    return;
                }
            }
        }
    }


    @Override
    public boolean isCancelled() {
        return false;
    }
}
