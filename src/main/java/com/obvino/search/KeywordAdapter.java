package com.obvino.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The suggestion list under the search input; a click searches the keyword. */
public class KeywordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	ArrayList<KeywordItem> items = new ArrayList<KeywordItem>();
	private SearchRecomActivity activity;

	public KeywordAdapter(SearchRecomActivity activity) {
		this.activity = activity;
	}

	public void setItems(ArrayList<KeywordItem> items) {
		this.items = items == null ? new ArrayList<KeywordItem>() : items;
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
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(activity);
			view.setPadding(24, 18, 24, 18);
			view.setTextColor(0xFF333333);
		}
		view.setText(items.get(position).keyword);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.searchKeyword(items.get(position).keyword);
	}
}
