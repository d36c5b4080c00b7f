package com.obvino.recom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.RecViewFactory;

/**
 * Plain list block shared by the recommendation views: the item's title, then one row per
 * RecInfo (cover, name, author); a row click opens the RecInfo.
 */
public class RecItemListView extends LinearLayout implements RecomItem {
	protected RecItem data;
	private TextView titleView;
	private LinearLayout rowsLayout;

	public RecItemListView(Context context) {
		this(context, null);
	}

	public RecItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.layout_rec_item_list_store2, this);
		titleView = (TextView) findViewById(R.id.rec_item_title_store2);
		rowsLayout = (LinearLayout) findViewById(R.id.rec_item_rows_store2);
	}

	@Override
	public void setData(RecItem item) {
		data = item;
		rowsLayout.removeAllViews();
		if (item == null) {
			return;
		}
		titleView.setText(item.getTitle());
		titleView.setVisibility(TextUtils.isEmpty(item.getTitle()) ? GONE : VISIBLE);
		if (item.getRecInfos() == null) {
			return;
		}
		for (final RecInfo info : item.getRecInfos()) {
			View row = inflate(getContext(), R.layout.layout_rec_info_row_store2, null);
			ImageView cover = (ImageView) row.findViewById(R.id.rec_info_cover_store2);
			String url = info.getCover() == null ? null : info.getCover().getSrc();
			if (TextUtils.isEmpty(url)) {
				url = info.getImgSrc();
			}
			if (TextUtils.isEmpty(url)) {
				cover.setVisibility(GONE);
			} else {
				Glide.with(getContext()).load(url).into(cover);
			}
			((TextView) row.findViewById(R.id.rec_info_name_store2)).setText(info.getName());
			((TextView) row.findViewById(R.id.rec_info_author_store2)).setText(info.getAuthor());
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RecViewFactory.getInstance().openRecInfo(getContext(), info);
				}
			});
			rowsLayout.addView(row);
		}
	}

	public RecItem getData() {
		return data;
	}

	@Override
	public void clear() {
		rowsLayout.removeAllViews();
	}

	@Override
	public int getItemType() {
		return data == null ? 0 : data.getStyle();
	}
}
