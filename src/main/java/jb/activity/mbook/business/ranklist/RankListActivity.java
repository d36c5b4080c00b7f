package jb.activity.mbook.business.ranklist;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** A ranking list, opened with the extra funid (rType 29). */
public class RankListActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setText("Rank " + getIntent().getIntExtra("funid", 0));
		setContentView(view);
	}
}
