package jb.activity.mbook.business.feature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvino.list.JsonListActivity;

import org.json.JSONException;
import org.json.JSONObject;

import jb.activity.mbook.R;

/** Feature list screen, opened from a recommendation (rType 10, 25); a feature opens its books. */
public class FeatureActivity extends JsonListActivity<FeatureListModel> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FeatureListAdapter adapter = new FeatureListAdapter(this);
		adapter.setModels(items);
		load(getString(R.string.feature_list_title), adapter, "featureList");
	}

	@Override
	protected FeatureListModel parse(JSONObject json) throws JSONException {
		return new FeatureListModel(json);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(this, FeatureDetailActivity.class).putExtra("featureId", items.get(position).getId()));
	}
}
