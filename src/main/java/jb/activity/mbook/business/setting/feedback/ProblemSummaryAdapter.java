package jb.activity.mbook.business.setting.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * The rows of the common-questions list: each question over its answer.
 */
public class ProblemSummaryAdapter extends BaseAdapter {
    private final Context context;
    private List<ProblemSummaryActivity.SummaryItem> items = new ArrayList<ProblemSummaryActivity.SummaryItem>();

    public ProblemSummaryAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ProblemSummaryActivity.SummaryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_problem_summary, parent, false);
        }
        ProblemSummaryActivity.SummaryItem item = items.get(position);
        ((TextView) view.findViewById(R.id.tv_summary_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tv_summary_answer)).setText(item.getAnswer());
        return view;
    }
}
