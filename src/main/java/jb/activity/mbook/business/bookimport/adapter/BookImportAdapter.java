/*
 * Backs a flat list of files found for import, with one row per BookItem showing its name, size in
 * megabytes, date and type icon, plus a selection checkbox. Selection is kept as a list of row
 * positions separate from the items. getView reads it to set each checkbox, and toggleItem changes
 * it when the owner reports a row click, then notifies the optional OnSelectionChangedListener.
 * Items already imported show an imported marker instead of the checkbox and cannot be selected.
 * getItems returns the live item list, so callers fill it directly.
 */
package jb.activity.mbook.business.bookimport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.BookItem;

public class BookImportAdapter extends BaseAdapter {

	/**
	 * Entries are indexes into items, so changing the order of items or removing any without
	 * clearing this list makes the entries point at other rows.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	private ArrayList<BookItem> items = null;
	private LayoutInflater inflater = null;
	private Context context = null;

	private OnSelectionChangedListener selectionListener = null;
	
	public BookImportAdapter(Context context) {
		super();
		this.context = context;
		this.items = new ArrayList<BookItem>();
		this.inflater = LayoutInflater.from(this.context);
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

	public ArrayList<BookItem> getItems() {
		return items;
	}

	/**
	 * Returns the live list, so callers see and change the same selection the adapter uses.
	 */
	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}
	
	private String formatSize(long size){
		// Converts bytes to megabytes with at most two decimals, e.g. 1572864 gives 1.5, shown as
		// "1.5M", and 1048576 gives "1M".
		return new DecimalFormat("0.##").format(size/1024f/1024f)+"M";
	}
	
	public static int nameColorNormal 	= R.color.text_black;
	public static int nameColorChecked 	= R.color.text_black;
	public static int infoColorNormal 	= R.color.text_gray;
	public static int infoColorChecked 	= R.color.text_gray;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_book_import_result_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows keep the state of their previous item, such as the hidden checkbox of an
		// imported book, so every row is reset before it is filled.
		resetHolder(holder);

		holder.rootLayout.setBackgroundResource(R.drawable.mb_book_import_listview_item_selector);
		holder.nameView.setText(items.get(position).getName());
		holder.infoView.setText(formatSize(items.get(position).getSize()));
		holder.dateView.setText(items.get(position).getDate());
		if (items.get(position).isImported()) {
			holder.checkBox.setVisibility(View.GONE);
			holder.importedView.setVisibility(View.VISIBLE);
		}
		// The checkbox state comes only from selectedPositions, so a recycled row never shows a
		// stale check.
		if (selectedPositions.contains(position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		// Codes 1, 2 and 3 pick the epub, txt and umd icons; any other code keeps the empty icon
		// set by resetHolder.
		switch (items.get(position).getType()) {
		case 3 :
			holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_umd);
			break;
		case 1 :
			holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_epub);
			break;
		case 2 :
			holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_txt);
			break;
		}

		return convertView;
	}

	/**
	 * convertView must be a row built by getView, whose tag holds the ViewHolder; the checkbox is
	 * updated in place, so no full list refresh is needed.
	 */
	public void toggleItem(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (items.get(position).isImported()) {
			ToastUtils.showShortToastResource(context, R.string.book_import_item_click_warning);
		} else {
			if (selectedPositions.contains(position)) {
				// The cast makes List.remove(Object) remove the value; remove(int) would drop the
				// entry at that index instead.
				selectedPositions.remove((Integer)position);
				holder.checkBox.setChecked(false);
			} else {
				selectedPositions.add(position);
				holder.checkBox.setChecked(true);				
			}
			// The listener fires only when the selection actually changed, not when an imported
			// item is rejected with a toast.
			if (selectionListener != null) {
				selectionListener.onSelectionChanged();
			}
		}
	}

	public interface OnSelectionChangedListener {
		public void onSelectionChanged();
	}

	protected void resetHolder(ViewHolder holder) {
		holder.nameView.setText(null);
		holder.infoView.setText(null);
		holder.dateView.setText(null);
		holder.nameView.setVisibility(View.VISIBLE);
		holder.infoView.setVisibility(View.VISIBLE);
		holder.dateView.setVisibility(View.VISIBLE);
		holder.lineView.setVisibility(View.VISIBLE);

		holder.rootLayout.setBackgroundResource(0);

		holder.checkBox.setVisibility(View.VISIBLE);
		holder.checkBox.setChecked(false);
		// The checkbox is made unclickable so it does not handle taps itself; selection changes go
		// through toggleItem.
		holder.checkBox.setClickable(false);

		holder.iconView.setImageResource(0);
		
		holder.importedView.setVisibility(View.GONE);
	}

	public void setSelectionListener(OnSelectionChangedListener value) {
		selectionListener = value;
	}
	
	class ViewHolder {
		LinearLayout rootLayout;
		TextView nameView;
		TextView infoView;
		TextView dateView;
		ImageView iconView;
		CheckBox checkBox;
		TextView importedView;
		View lineView;
		public ViewHolder(View view) {
			if (null != view) {
				rootLayout = (LinearLayout) view.findViewById(R.id.book_import_tv_result_layout);
				nameView = (TextView) view.findViewById(R.id.book_import_tv_result_name);
				infoView = (TextView) view.findViewById(R.id.book_import_tv_result_infos);
				dateView = (TextView) view.findViewById(R.id.book_import_tv_result_lastmodifydate);
				iconView = (ImageView) view.findViewById(R.id.book_import_imv_result_icon);
				checkBox = (CheckBox) view.findViewById(R.id.book_import_cb_result_checked);
				importedView = (TextView) view.findViewById(R.id.book_import_tv_result_imported);
				lineView = view.findViewById(R.id.book_import_vi_result_line);
			}
		}
	}
}
