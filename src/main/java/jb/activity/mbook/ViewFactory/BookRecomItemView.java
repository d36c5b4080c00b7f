package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvino.protocol.data.RecInfo;

import jb.activity.mbook.R;

/** One book line of a label block: name and author, with a dot mark that a click clears. */
public class BookRecomItemView extends LinearLayout {
	private TextView nameView;
	private TextView authorView;
	private TextView dotView;

	public BookRecomItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.layout_book_recom_item_store2, this);
		nameView = (TextView) findViewById(R.id.rec_info_name_store2);
		authorView = (TextView) findViewById(R.id.rec_info_author_store2);
		dotView = (TextView) findViewById(R.id.rec_info_dot_store2);
	}

	public void setData(RecInfo info) {
		nameView.setText(info.getName());
		authorView.setText(info.getAuthor());
		updateDot(info.getDotStyle(), info.getDotId(), false);
	}

	/** Shows the dot while the item has a dot style and was not clicked. */
	public void updateDot(String dotStyle, String dotId, boolean clicked) {
		boolean show = !clicked && dotStyle != null && dotStyle.length() > 0;
		dotView.setVisibility(show ? VISIBLE : GONE);
	}
}
