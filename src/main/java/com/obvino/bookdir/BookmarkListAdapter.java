/*
 * Backs a bookmark list. loadBookmarks turns the bookmarks of one section, looked up by a numeric
 * book id, into BookmarkItem rows; getView draws them and onItemClick opens them in the reader.
 * Each row carries a checked flag that selectAll, deselectAll and taps on the check icon change,
 * and deleteSelected removes the checked rows from both the store and the list. The items list is
 * the shared state, indexed by adapter position throughout. The EditableListLayout panel is told
 * whether to show the list or the empty view and whether deleting is enabled, and the mode and
 * bookId saved by loadBookmarks decide which reader URL a tap builds.
 */
package com.obvino.bookdir;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvino.database.BookManager;
import com.obvino.readpage.BookReadActivity;
import com.obvino.view.EditableListLayout;
import com.jb.text.reader.Book;
import com.jb.text.reader.model.Bookmark;
import com.jb.text.reader.model.Section;
import com.jb.book.theme.ReaderTheme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.activity.mbook.R;

/**
 * Adapter for the bookmark list in an EditableListLayout. Taps on a row's check icon toggle its
 * selection through onClick. Taps on the row itself open the bookmark through onItemClick.
 */
public class BookmarkListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Per-row view cache kept in the row view's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class BookmarkViewHolder {
		LinearLayout container;
		TextView timeText;
		TextView infoText;
		ImageView checkIcon;
	}

	/**
	 * One row holds the stored bookmark, the section's source and label copied as bookId and
	 * bookName, and the selection flag used by the check icon and deleteSelected.
	 */
	public class BookmarkItem {
		Bookmark info;
		String bookId;
		String bookName;
		boolean checked;
	}

	private Context context = null;
	private EditableListLayout panel = null;

	/**
	 * Saved by loadBookmarks. onItemClick parses bookId as an int in mode 0, and uses mode to pick
	 * the URL builder.
	 */
	private String bookId;
	private String bookName;
	private int mode;
	private ReaderTheme theme = null;

	private LayoutInflater inflater;

	/**
	 * Row data in display order. getView, onClick and onItemClick all index it by adapter
	 * position, so it must match what the list view shows.
	 */
	public ArrayList<BookmarkItem> items;

	public BookmarkListAdapter(Context context, EditableListLayout panel) {
		this.context = context;
		this.panel = panel;

		inflater = LayoutInflater.from(context);
		items = new ArrayList<>();
	}

	/**
	 * Redraws every visible row so the theme's colours and icons take effect at once.
	 */
	public void setTheme(ReaderTheme theme) {
		this.theme = theme;
		notifyDataSetChanged();
	}

	/**
	 * @param mode selects how onItemClick opens a bookmark: 0, 1 or 2
	 */
	public void loadBookmarks(String bookName, String bookId, int mode) {
		this.bookName = bookName;
		this.bookId = bookId;
		this.mode = mode;

		// Old rows are dropped first, so a non-numeric id or a missing section leaves the list
		// empty and shows the empty view.
		items.clear();
		ArrayList<Bookmark> bookmarkSrc = new ArrayList<>();
		Section section = null;
		// Only a string of digits is parsed: "12" looks up section 12, while "abc" or "" skip the
		// lookup.
		if (isNumeric(bookId)) {
			int id = Integer.parseInt(bookId);
			section = BookManager.getInstance().getSection(id);
			if (section != null) {
				// The section's items are used as the bookmarks. When section is null, bookmarkSrc
				// stays empty, so the loop below never reads section.
				bookmarkSrc = (ArrayList<Bookmark>) section.items;
			}
		}

		for (int i = 0; i < bookmarkSrc.size(); ++i) {
			BookmarkItem newItem = new BookmarkItem();
			newItem.info = bookmarkSrc.get(i);
			// Every row takes its book id and name from the section, not from the bookId and
			// bookName arguments.
			newItem.bookId = section.source;
			newItem.bookName = section.label;
			newItem.checked = false;

			items.add(newItem);
		}

		if (items.size() > 0) {
			panel.showListView();
		} else {
			panel.showEmptyView();
		}

		notifyDataSetChanged();
	}

	public void selectAll() {
		for (int i = 0; i < items.size(); ++i) {
			items.get(i).checked = true;
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (int i = 0; i < items.size(); ++i) {
			items.get(i).checked = false;
		}
		notifyDataSetChanged();
	}

	public void deleteSelected() {
		// Checked rows are collected first and removed in a second pass, which keeps the indexes
		// of the scanning loop valid.
		ArrayList<BookmarkItem> toDelete = new ArrayList<BookmarkItem>();
		for (int i = 0; i < items.size(); ++i) {
			BookmarkItem debookmark = items.get(i);
			if (debookmark.checked) {
				items.get(i).checked = false;
				toDelete.add(debookmark);
			}
		}

		for (int i = 0; i < toDelete.size(); ++i) {
			BookmarkItem deBookMark = toDelete.get(i);
			// Each bookmark is deleted from BookManager by its id before its row leaves the list.
			BookManager.getInstance().deleteBookmark(deBookMark.info.id);
			items.remove(deBookMark);
		}

		// With no rows left, the delete control is turned off as well, since nothing can be
		// checked.
		if (items.size() == 0) {
			panel.showEmptyView();
			panel.setDeleteEnabled(false);
		} else
			panel.showListView();

		// Only a real deletion redraws the list and broadcasts broadcast_read_data_chg, so calling
		// this with nothing checked changes no data.
		if (toDelete.size() > 0) {
			notifyDataSetChanged();
			context.sendBroadcast(new Intent("broadcast_read_data_chg"));
		}
	}

	/**
	 * The whole string must be ASCII digits: "007" passes, while null, empty, "-3" and "1.5"
	 * return false.
	 */
	public boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses the holder from convertView's tag when present. Otherwise it inflates a row, looks up
	 * its views once and stores the holder as the tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final BookmarkItem item = items.get(position);
		final BookmarkViewHolder itemView;
		if (convertView == null || convertView.getTag() == null) {
			itemView = new BookmarkViewHolder();

			convertView = (LinearLayout) inflater.inflate(R.layout.mb_reading_bookmark_listview_item_layout, null);

			itemView.container = (LinearLayout) convertView.findViewById(R.id.read_bookmark);

			itemView.timeText = (TextView) convertView.findViewById(R.id.name);
			itemView.timeText.setText(null);

			itemView.infoText = (TextView) convertView.findViewById(com.cs.bd.ad.R.id.info);
			itemView.checkIcon = (ImageView) convertView.findViewById(R.id.issel);
			// The adapter itself handles icon taps, so onClick must find the row through the
			// position tag set below.
			itemView.checkIcon.setOnClickListener(this);
			convertView.setTag(itemView);

		} else {
			itemView = (BookmarkViewHolder) convertView.getTag();
		}

		if (theme != null) {
			itemView.container.setBackgroundResource(theme.marginBottom);
		}

		// Set on every bind, not only on inflate, because a recycled view may now show a different
		// position.
		itemView.checkIcon.setTag(Integer.valueOf(position));

		// The bookmark time is shown as year-month-day hours:minutes:seconds on a 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeString = formatter.format(item.info.time);

		itemView.timeText.setText(timeString);

		if (item.info.text != null) {
			itemView.infoText.setText(item.info.text);
		} else {
			itemView.infoText.setText(null);
		}

		// Checked rows use the theme's lineSpacing resource as the icon and bookmarkColor for the
		// info text; unchecked rows use paragraphSpacing and textSelectColor. Without a theme only
		// the icon changes, to the default check or uncheck drawable.
		if (item.checked) {
			if (theme != null) {
				itemView.checkIcon.setImageResource(theme.lineSpacing);
				itemView.infoText.setTextColor(theme.bookmarkColor);
				itemView.timeText.setTextColor(theme.textSelectColor);
			} else {
				itemView.checkIcon.setImageResource(R.drawable.theme_mark_check_d1);
			}
		} else {
			if (theme != null) {
				itemView.checkIcon.setImageResource(theme.paragraphSpacing);
				itemView.infoText.setTextColor(theme.textSelectColor);
				itemView.timeText.setTextColor(theme.textSelectColor);
			} else {
				itemView.checkIcon.setImageResource(R.drawable.theme_mark_uncheck_d1);
			}
		}

		return convertView;
	}

	/**
	 * Toggles the tapped row's flag and updates its icon and info colour in place instead of
	 * redrawing the whole list, then recomputes whether any row is still checked.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.issel) {
			if (v.getTag() != null) {
				// This is the position stored by getView. The icon's parent must be a
				// RelativeLayout that holds the info text view.
				int pos = (Integer) v.getTag();
				final BookmarkItem item = items.get(pos);

				TextView infoText = (TextView) ((RelativeLayout) v.getParent()).findViewById(com.cs.bd.ad.R.id.info);

				if (item.checked) {
					item.checked = false;

					if (v instanceof ImageView) {
						if (theme != null) {
							((ImageView) v).setImageResource(theme.paragraphSpacing);
							infoText.setTextColor(theme.textSelectColor);
						} else {
							((ImageView) v).setImageResource(R.drawable.theme_mark_uncheck_d1);
						}
					}

				} else {
					item.checked = true;
					if (v instanceof ImageView) {
						ImageView iv = (ImageView) v;
						iv.setImageResource(R.drawable.mb_ischeck);

						if (theme != null) {
							iv.setImageResource(theme.lineSpacing);
							infoText.setTextColor(theme.bookmarkColor);
						} else {
							iv.setImageResource(R.drawable.theme_mark_check_d1);
						}
					}
				}
			}

			// Scans all rows, not just the tapped one, so unchecking the last checked row turns
			// delete and edit mode off.
			boolean bAtLeastOne = false;
			for (int i = 0; i < items.size(); ++i) {
				if (items.get(i).checked) {
					bAtLeastOne = true;
					break;
				}
			}
			if (bAtLeastOne) {
				panel.setDeleteEnabled(true);
			} else
				panel.setDeleteEnabled(false);
			// the panel with the delete button shows while a row is checked
			panel.setEditMode(bAtLeastOne);
		}
	}

	/**
	 * The context given to the constructor must be a BookReadActivity for this cast to succeed.
	 * Mode 0 builds a percent URL from the bookmark's chapter, segment, character index and
	 * progress. Modes 1 and 2 build chapter URLs that differ only in their first argument, and any
	 * other mode does nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BookReadActivity readActivity = (BookReadActivity) context;
		BookmarkItem bm = items.get(position);
		if (mode == 0) {
			readActivity.loadUrl(
					BookReadActivity.buildPercentUrl(
							Integer.parseInt(bookId),
							bm.bookId,
							Book.getFormat(bm.bookId),
							bm.info.chapterId,
							bm.info.segmentId,
							1,
							bm.info.charIndex,
							bm.info.progress
					)
			);
		} else if (mode == 1) {
			readActivity.loadUrl(
					BookReadActivity.buildChapterUrl(
							4009,
							bm.bookId,
							bm.info.bookId,
							bm.bookName,
							bm.info.chapterId,
							bm.info.charIndex,
							1
					)
			);
		} else if (mode == 2) {
			readActivity.loadUrl(
					BookReadActivity.buildChapterUrl(
							-9,
							bm.bookId,
							bm.info.bookId,
							bm.bookName,
							bm.info.chapterId,
							bm.info.charIndex,
							1
					)
			);
		}

	}
}
