package jb.activity.mbook.business.feature;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Feature list screen, opened from a recommendation (rType 10, 25). */
public class FeatureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setText("Features");
		setContentView(view);
	}
}
