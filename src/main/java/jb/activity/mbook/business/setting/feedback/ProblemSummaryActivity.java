/*
 * Lists common questions with their answers. initList adds a header to the list, then populateList
 * pairs each entry of the summary_title array with the entry at the same index of summary_answer.
 * It wraps each pair in a SummaryItem and hands the list to ProblemSummaryAdapter, while onCreate
 * sets up the top bar, the skin and the night-mode overlay.
 */
package jb.activity.mbook.business.setting.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.obvino.BaseActivity;
import com.obvino.view.TopView;

import java.util.ArrayList;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResourceLoader;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 常见问题总结
 */
public class ProblemSummaryActivity extends BaseActivity {
    private TopView topView;
    private ProblemSummaryActivity activity = this;

    private ListView listView = null;
    private ArrayList<SummaryItem> items = null;
    private ProblemSummaryAdapter adapter = null;
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback_problem_summary);
        topView = (TopView) findViewById(R.id.topview);
        TopViewUtil.setup(activity, topView);
        topView.setBacktTitle(R.string.summary_title);
        topView.setBaseActivity(activity);
        topView.setRightButtomsVisibility(View.GONE);

        initList();
        onSkinUpdated();
        // The overlay is applied here with the flag false and again with true in
        // onNightModeUpdated.
        maskView = new View(this);
        maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, maskView, false);
    }

    /**
     * The header is inflated with a null parent, which the lint suppression covers, and it is
     * added before populateList sets the adapter.
     */
    @SuppressLint("InflateParams")
    private void initList() {
        listView = (ListView) findViewById(R.id.summarys);
        View header = LayoutInflater.from(this).inflate(
                R.layout.item_des_header, null);
        listView.addHeaderView(header);
        populateList();
    }

    @Override
    protected void onSkinUpdated() {
        super.onSkinUpdated();
        topView.applySkin(SkinResourceLoader.getToolbarBackground(activity),
                SkinResourceLoader.getSearchDrawable(activity));
    }


    @Override
    protected void onNightModeUpdated() {
        super.onNightModeUpdated();
        OverlayUtils.updateOverlay(this, maskView, true);
    }

    private void populateList() {
        // summary_answer must have at least as many entries as summary_title or the loop throws
        // ArrayIndexOutOfBoundsException; any extra answers are ignored.
        String[] tmp = getResources().getStringArray(R.array.summary_title);
        String[] des = getResources().getStringArray(R.array.summary_answer);
        items = new ArrayList<SummaryItem>();
        for (int i = 0; i < tmp.length; i++) {
            items.add(new SummaryItem(tmp[i], des[i]));
        }

        adapter = new ProblemSummaryAdapter(this);
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    /**
     * Plain pair of a question title and its answer, created only in populateList.
     */
    class SummaryItem {
        String title;
        String answer;

        public SummaryItem(String title, String answer) {
            this.title = title;
            this.answer = answer;
        }

        public String getTitle() {
            return title;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
