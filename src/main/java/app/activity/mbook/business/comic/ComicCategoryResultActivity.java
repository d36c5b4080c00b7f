package app.activity.mbook.business.comic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Comics of one category, opened with the extra comic_category_name (rType 24). */
public class ComicCategoryResultActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setText(getIntent().getStringExtra("comic_category_name"));
		setContentView(view);
	}
}
