package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;

import com.obvino.recom.RecItemListView;

/** Announcement count block (style 113). */
public class BookAnnouncementCRCountView extends RecItemListView {
	public BookAnnouncementCRCountView(Context context) {
		super(context);
	}

	public BookAnnouncementCRCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
