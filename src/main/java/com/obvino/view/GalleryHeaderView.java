package com.obvino.view;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.ViewFactory.RecViewFactory;

/** A row of pictures that scrolls sideways; a picture click opens its RecInfo. */
public class GalleryHeaderView extends HorizontalScrollView {
	private LinearLayout row;
	private List<GalleryItem> items = new ArrayList<GalleryItem>();

	public GalleryHeaderView(Context context) {
		super(context);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setItems(List<GalleryItem> items) {
		this.items = items;
		row.removeAllViews();
		int height = (int) (getResources().getDisplayMetrics().density * 120);
		for (final GalleryItem item : items) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new LinearLayout.LayoutParams(height * 2, height));
			if (item.imageUrl != null && item.imageUrl.length() > 0) {
				Glide.with(getContext()).load(item.imageUrl).into(image);
			}
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RecViewFactory.getInstance().openRecInfo(getContext(), item.data);
				}
			});
			row.addView(image);
		}
	}

	public int getCount() {
		return items.size();
	}
}
