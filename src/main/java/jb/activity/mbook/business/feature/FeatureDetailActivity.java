package jb.activity.mbook.business.feature;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** One feature, opened with the extra featureId (rType 26). */
public class FeatureDetailActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setPadding(24, 24, 24, 24);
		view.setText("Feature " + getIntent().getIntExtra("featureId", 0));
		setContentView(view);
	}
}
