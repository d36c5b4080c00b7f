package app.activity.mbook.business.comic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obvino.list.JsonListActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** Comics of one category, opened with the extra comic_category_name (rType 24); a comic opens its page. */
public class ComicCategoryResultActivity extends JsonListActivity<RecommendComic> {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String category = getIntent().getStringExtra("comic_category_name");
		ComicCategoryAdapter adapter = new ComicCategoryAdapter(this);
		adapter.setItems(items);
		load(category, adapter, "comicCategory&category=" + Uri.encode(category));
	}

	@Override
	protected RecommendComic parse(JSONObject json) throws JSONException {
		return new RecommendComic(json);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(this, ComicIntroduceActivity.class).putExtra("comic_id", items.get(position).getComicId())
				.putExtra("comic_name", items.get(position).getComicName()));
	}
}
