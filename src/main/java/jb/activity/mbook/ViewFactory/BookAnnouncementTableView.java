package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Announcement table block (style 114). */
public class BookAnnouncementTableView extends RecItemListView {
	public BookAnnouncementTableView(Context context) {
		super(context);
	}

	public BookAnnouncementTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
