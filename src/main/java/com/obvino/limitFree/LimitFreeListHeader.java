/*
 * Inflates a list header holding a cover image and summary text, filled through setData. The cover
 * comes from the ImageLoader cache when present; otherwise a load is started with this header as
 * listener, and onImageLoaded shows the bitmap through AnimationUtil.
 */
package com.obvino.limitFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.util.AnimationUtil;
import com.obvino.util.ImageLoader;

import jb.activity.mbook.R;

/**
 * 列表头布局
 *
 */
public class LimitFreeListHeader extends LinearLayout implements ImageLoader.ImageLoadListener
{
    //简介
    private TextView summaryView = null;
    private ImageView coverView = null;

    public LimitFreeListHeader(Context context, AttributeSet attr)
    {
        super(context, attr);
        initViews();
    }

    /**
     * 初始化布局
     */
    protected void initViews()
    {
        inflate(getContext(), R.layout.mb_book_limit_free_header, this);
        coverView = (ImageView) findViewById(R.id.bookcover);
        summaryView = (TextView) findViewById(R.id.summary);
    }

    public void setData(String summary, String picSrc)
    {
        // A null summary is shown as empty text.
        summaryView.setText(summary == null ? "" : summary);
        // A null or empty picture source leaves the cover view untouched.
        if(picSrc != null && !picSrc.equals(""))
        {
        	// A cached bitmap is shown at once; otherwise the image arrives later through
        	// onImageLoaded.
        	Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(picSrc);
    		if(bitmap != null)
    		{
				coverView.setImageBitmap(bitmap);
    		}
    		else
    		{
    			ImageLoader.getInstance().loadImage(GlobalVar.bookCoverPath, picSrc, this);
    		}
        }
    }

	@Override
	public void onImageLoaded(Bitmap bitmap, String imageUrl) {
		// A load that delivers no bitmap leaves the cover as it was.
		if(bitmap != null)
		{
			AnimationUtil.showBitmap(coverView, bitmap);
		}
	}

	@Override
	public boolean isCancelled() {
		return false;
	}
}
