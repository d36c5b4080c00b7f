package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvino.protocol.data.RecInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/** Grid cells of RecInfos: cover and name; shared by the category and horizontal book grids. */
public class RecInfoGridAdapter extends BaseAdapter {
	private Context context;
	private List<RecInfo> items = new ArrayList<RecInfo>();

	public RecInfoGridAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<RecInfo> items) {
		this.items = items == null ? new ArrayList<RecInfo>() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_rec_info_row_store2, parent, false);
		}
		RecInfo info = items.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.rec_info_cover_store2);
		String url = info.getCover() == null ? null : info.getCover().getSrc();
		if (TextUtils.isEmpty(url)) {
			url = info.getImgSrc();
		}
		if (TextUtils.isEmpty(url)) {
			cover.setVisibility(View.GONE);
		} else {
			cover.setVisibility(View.VISIBLE);
			Glide.with(context).load(url).into(cover);
		}
		((TextView) convertView.findViewById(R.id.rec_info_name_store2)).setText(info.getName());
		((TextView) convertView.findViewById(R.id.rec_info_author_store2)).setText(info.getAuthor());
		return convertView;
	}
}
