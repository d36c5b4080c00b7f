package jb.activity.mbook.business.feature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvino.introduction.BookIntroductionActivity;
import com.obvino.list.JsonListActivity;

import org.json.JSONException;
import org.json.JSONObject;

import jb.activity.mbook.R;

/** One feature's books, opened with the extra featureId (rType 26); a book opens its page. */
public class FeatureDetailActivity extends JsonListActivity<FeatureDetailModel> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FeatureDetailAdapter adapter = new FeatureDetailAdapter(this);
		adapter.setModels(items);
		load(getString(R.string.feature_detail_title), adapter,
				"featureDetail&featureId=" + getIntent().getIntExtra("featureId", 0));
	}

	@Override
	protected FeatureDetailModel parse(JSONObject json) throws JSONException {
		return new FeatureDetailModel(json);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(this, BookIntroductionActivity.class).putExtra("bookid", items.get(position).getBookId()));
	}
}
