/*
 * Feeds a list widget with one text label per RecInfo, showing the record's name on a rounded
 * background. ThemeColorPicker picks the tint from that name. Rows are recycled through a
 * ViewHolder kept in each row view's tag, so a row is inflated only once.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvino.protocol.data.RecInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.ThemeColorPicker;
import jb.activity.mbook.utils.ViewStyler;

public class RecInfoAdapter extends BaseAdapter{

	
	private Context context;

	private LayoutInflater inflater;

	private List<RecInfo> recInfos;
	
	private ThemeColorPicker colorHelper;
	/**
	 * 初始化构造函数
	 * 
	 * @param context
	 */
	public RecInfoAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		colorHelper = ThemeColorPicker.getInstance();
		recInfos = new ArrayList<RecInfo>();
	}
	
	/**
	 * Replaces the backing list reference and does not notify observers, so callers call
	 * notifyDataSetChanged() afterwards for the change to appear.
	 */
	public void setItems(List<RecInfo> items){
		this.recInfos = items;
	}

	@Override
	public int getCount() {
		return recInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return recInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setItems calls.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_book_recom_per_item,null);
			vh.textView = ((TextView) convertView.findViewById(R.id.refresh_item_book_recom_tv));
			// Padding is set only when a row is first inflated, and recycled rows keep it.
			vh.textView.setPadding(0, 6, 0, 6);
			convertView.setTag(vh);

		}
		else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		String icon = recInfos.get(position).getName();
        // One picked color drives both the rounded background and the text color state, paired
        // with white.
        int colorBorder = colorHelper.pickColorByKey(context, icon);
        ViewStyler.setRoundedBackground(context, vh.textView, colorBorder, 30f);
        ViewStyler.setTextColorState(context, vh.textView, colorBorder, context.getResources().getColor(R.color.white));

		vh.textView.setText(recInfos.get(position).getName());
		return convertView;
	}
	
	class ViewHolder {
		TextView textView;
	}
}
