/*
 * Backs the import result list, where each BookItem row is either a directory (type -1) showing
 * its item count or a book file showing its size, each with a name, date, icon and selection
 * checkbox. Selection is kept as row positions in selectedPositions and changes in two ways.
 * toggleItem, called by the owner for a row click, notifies the OnSelectionChangedListener. A
 * directory row's own checkbox instead updates the batch-select header installed by setBatchViews.
 * getView resets each recycled row through resetHolder before filling it, so state from an earlier
 * item does not carry over.
 */
package jb.activity.mbook.business.bookimport.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.util.ToastUtils;
import com.obvino.view.TopView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookimport.BookItem;

public class BookImportResultAdapter extends BaseAdapter {

	private List<Integer> selectedPositions = new ArrayList<Integer>();
	private ArrayList<BookItem> items = null;
	private LayoutInflater inflater = null;
	private Context context = null;

	private OnSelectionChangedListener selectionListener = null;
	
	/**
	 * Holds the holder of the most recent getView call; toggleItem uses its own local holder
	 * instead.
	 */
	private ViewHolder holder = null;
	private TopView batchSelectView = null;
	private Drawable unselectedDrawable = null;
	private Drawable selectedDrawable = null;
	public BookImportResultAdapter(Context context) {
		super();
		this.context = context;
		this.items = new ArrayList<BookItem>();
		this.inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Must be called before any directory checkbox is tapped, because the click handler in getView
	 * uses these fields without a null check.
	 */
	public void setBatchViews(TopView batchSelectView, Drawable unselectedDrawable, Drawable selectedDrawable) {
		this.batchSelectView = batchSelectView;
		this.unselectedDrawable = unselectedDrawable;
		this.selectedDrawable = selectedDrawable;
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

	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}
	
	private String formatSize(long size){
		return new DecimalFormat("0.##").format(size/1024f/1024f)+"M";
	}
	
	public static int nameColorNormal 	= R.color.text_black;
	public static int nameColorChecked 	= R.color.text_black;
	public static int infoColorNormal 	= R.color.text_gray;
	public static int infoColorChecked 	= R.color.text_gray;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This clears the shared field and reassigns it, so after getView returns it refers to
		// this row's holder.
		holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_book_import_result_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		resetHolder(holder);

		holder.rootLayout.setBackgroundResource(R.drawable.mb_book_import_listview_item_selector);
		holder.nameView.setText(items.get(position).getName());
		holder.dateView.setText(items.get(position).getDate());
		if (items.get(position).isImported()) {
			holder.checkBox.setVisibility(View.GONE);
			holder.importedView.setVisibility(View.VISIBLE);
		}
		if (selectedPositions.contains(position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		switch (items.get(position).getType()) {
		case -1 :
			// directory entry
			holder.checkBox.setClickable(true);
			// Each bind sets a new listener that captures this position and replaces one from an
			// earlier bind of the recycled view; once the row later shows a file, resetHolder's
			// setClickable(false) leaves the old listener unused.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					// Toggles with the same cast removal as toggleItem, but this path neither
					// checks isImported nor notifies selectionListener.
					if (selectedPositions.contains(position)) {
						selectedPositions.remove((Integer)position);
					} else {
						selectedPositions.add(position);
					}					
					// The header shows all-selected only when the count matches every row, files
					// included: with 3 rows and 2 selected it shows the unselected drawable, and
					// selecting the third makes 3 == 3 and switches it to selected.
					if (selectedPositions.size() == items.size()) {
						batchSelectView.getBatchSelect().setSelected(true);
						batchSelectView.getBatchSelectView().setImageDrawable(selectedDrawable);
					} else {
						batchSelectView.getBatchSelect().setSelected(false);
						batchSelectView.getBatchSelectView().setImageDrawable(unselectedDrawable);
					}	
				}
			});
			holder.iconView.setImageResource(R.drawable.mb_foldericon);
			// The item count is followed by the character 项, e.g. 12 gives "12项".
			holder.infoView.setText(items.get(position).getItemCount() + "项");
			break;
		case 3 :
			holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_umd);
			// File rows show their size through formatSize; codes 3, 1 and 2 pick the umd, epub
			// and txt icons.
			holder.infoView.setText(formatSize(items.get(position).getSize()));
			break;
		case 1 :
			holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_epub);
			holder.infoView.setText(formatSize(items.get(position).getSize()));
			break;
		case 2 :
			holder.iconView.setImageResource(R.drawable.mb_book_import_filetype_txt);
			holder.infoView.setText(formatSize(items.get(position).getSize()));
			break;
		}

		return convertView;
	}

	/**
	 * convertView must come from getView so its tag holds a ViewHolder; an imported item only
	 * shows a warning toast and leaves the selection unchanged.
	 */
	public void toggleItem(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (items.get(position).isImported()) {
			ToastUtils.showShortToastResource(context, R.string.book_import_item_click_warning);
		} else {
			if (selectedPositions.contains(position)) {
				selectedPositions.remove((Integer)position);
				holder.checkBox.setChecked(false);
			} else {
				selectedPositions.add(position);
				holder.checkBox.setChecked(true);				
			}
			// Only this path notifies the listener; taps on a directory checkbox do not reach it.
			if (selectionListener != null) {
				selectionListener.onSelectionChanged();
			}
		}
	}

	public interface OnSelectionChangedListener {
		public void onSelectionChanged();
	}

	/**
	 * Clears text, icon and background, restores visibility and makes the checkbox unclickable;
	 * getView then re-enables clicking only for directory rows.
	 */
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
		/**
		 * Every lookup targets the row layout that getView inflates, so the holder matches only
		 * views built from that layout.
		 */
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
