package jb.activity.mbook.business.ranklist;

import android.os.Bundle;

import com.obvino.BaseActivity;
import com.obvino.rank.BookRankActivity;
import com.obvino.view.TopView;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.TopViewUtil;

/** A ranking list, opened with the extra funid (rType 29): one page of BookRankActivity for that rank id. */
public class RankListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_store_list);
		TopView topView = (TopView) findViewById(R.id.topview);
		TopViewUtil.setup(this, topView);
		topView.setBacktTitle(R.string.mb_tab_bottom_view_4);
		topView.setBaseActivity(this);
		BookRankActivity.addPage(this, getWindow().getDecorView(), getIntent().getIntExtra("funid", 0)).refreshIfEmpty();
	}

	@Override
	public int getPageType() {
		return 4002;
	}
}
