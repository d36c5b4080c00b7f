/*
 * One row of the recommendation dialog: a group title, up to four book covers and an optional
 * whole-row link, built from a RecItem. initView walks the group's RecInfo entries. For each entry
 * of type 5 it adds a square cover image, and for an entry of type 6 it makes the row background
 * clickable; each gets a click listener carrying the next index from the parent dialog's
 * clickCounter. Covers not already in ImageLoader's cache get a placeholder, are tagged with their
 * image URL and queued in pendingCovers. onImageLoaded later matches each loaded bitmap back to
 * the queued view by that tag.
 */
package com.obvino.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.recom.RecInfoClickListener;
import com.obvino.util.AnimationUtil;
import com.obvino.util.DensityUtil;
import com.obvino.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class RecommendItemView extends LinearLayout implements ImageLoader.ImageLoadListener {

    private Context context;

    private Drawable normalBackground;

    public TextView titleView;
    public ImageView iconView;
    public View dividerView;

    private LinearLayout bgLayout;
    private LinearLayout bookLayout;
    private RecommendDialog parentDialog;
    private RecItem recGroup;

    /**
     * Cover views still showing the placeholder, each tagged with the URL it waits for; entries
     * leave the list once their bitmap arrives.
     */
    private List<ImageView> pendingCovers = new ArrayList<ImageView>();

    ImageLoader imageLoader = ImageLoader.getInstance();

    public RecommendItemView(Context context, RecItem group, RecommendDialog dialog) {
        super(context);
        this.context = context;
        this.parentDialog = dialog;
        this.recGroup = group;
        initView();
    }

    private void initView() {
        normalBackground = context.getResources().getDrawable(
                R.drawable.mb_book_recom_zaikan_book_selor);
        // Cover side length is the screen width minus four 10dp gaps, split four ways. Example: a
        // 1080px screen at 3x density gives (1080 - 4*30) / 4 = 240px square covers.
        int bkWidth = ((int) DensityUtil.screenWidth - DensityUtil.dpToPx(this.context, 10) * 4) / 4;

        inflate(getContext(), R.layout.mb_bookshlef_recom_dialog_item, this);
        bookLayout = (LinearLayout)findViewById(R.id.rd_book);
        bgLayout = (LinearLayout)findViewById(R.id.rd_bg);
        titleView = (TextView)findViewById(R.id.rd_title);
        iconView = (ImageView)findViewById(R.id.rd_icon);
        dividerView = findViewById(R.id.divider);

        if(recGroup != null) {
            titleView.setText(recGroup.getTitle());
            List<RecInfo> recInfos = recGroup.getRecInfos();
            int listCount = 0;
            for(RecInfo info : recInfos) {
                // listCount grows for every entry whatever its type, so only the first four
                // entries are looked at.
                if(listCount >= 4)
                    break;
                if(info.getRcss() == 5) {
                    bookLayout.setVisibility(View.VISIBLE);
                    ImageView imgView = new ImageView(context);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(bkWidth, bkWidth);
                    imgView.setLayoutParams(params);
                    // Each clickable entry takes the next value of the dialog's shared counter, so
                    // indexes are unique across every row of the dialog.
                    parentDialog.clickCounter++;
                    imgView.setOnClickListener(new RecommendClickListener(context, info, parentDialog.clickCounter));
                    Bitmap cover = imageLoader.getCachedBitmap(info.getImgSrc());
                    if(cover != null) {
                        imgView.setImageBitmap(cover);
                    } else {
                        imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.mb_default_obvino_cover));
                        // The tag lets onImageLoaded find this view by URL, since one listener
                        // serves all covers in the row.
                        imgView.setTag(info.getImgSrc());
                        pendingCovers.add(imgView);
                        imageLoader.loadImage(GlobalVar.bookCoverPath, info.getImgSrc(), this, true);
                    }

                    bookLayout.addView(imgView);

                } else if(info.getRcss() == 6) {
                    iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.mb_bookshlef_recomdialog_icon03));
                    parentDialog.clickCounter++;
                    setItemClickListener(new RecommendClickListener(context, info, parentDialog.clickCounter));
                }

                listCount++;
            }
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String imgUrl) {
        // A null bitmap leaves the placeholder in place and the view stays queued.
        if(bitmap != null) {
            for(int i = 0; i < pendingCovers.size(); i++) {
                ImageView view = pendingCovers.get(i);
                if(view.getTag().equals(imgUrl)) {
                    AnimationUtil.showBitmap(view, bitmap);
                    pendingCovers.remove(view);
                }
            }
        }
    }

    /**
     * Only rows with a type 6 entry get a listener and normalBackground; rows without one keep the
     * layout's own background.
     */
    public void setItemClickListener(View.OnClickListener l) {
        if(bgLayout != null) {
            bgLayout.setOnClickListener(l);
            bgLayout.setBackgroundDrawable(normalBackground);
        }

    }

    private class RecommendClickListener extends RecInfoClickListener {
        private int index = -1;

        /**
         * Passes null as the third argument of RecInfoClickListener; index keeps this entry's
         * click position.
         */
        public RecommendClickListener(Context context, RecInfo recInfo, int index) {
            super(context, recInfo, null);
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if(parentDialog != null)
                parentDialog.dismiss();
        }
    }
}
