/*
 * Shows a topic recommendation item as three text lines: its title, description and subtitle. The
 * item's RecInfos stay available through getList.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.data.RecInfo;
import com.obvino.recom.RecomItem;

import java.util.List;

import jb.activity.mbook.R;

public class BookTopicItemView extends FrameLayout implements RecomItem {
    private TextView titleView, descriptionView, issueView;
    private View rootView;
    private RecItem data;

    public BookTopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookTopicItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.layout_topic_view, this);
        titleView = (TextView) rootView.findViewById(R.id.mTextViewTitle);
        descriptionView = (TextView) rootView
                .findViewById(R.id.mTextViewDescription);
        issueView = (TextView) rootView.findViewById(R.id.mTextViewIssue);
    }

    @Override
    public void setData(RecItem object) {
        if (object != null) {
            data = object;
            // Concatenating with "" turns each value into a string, so a null value shows as the
            // text "null" instead of failing.
            titleView.setText("" + data.getTitle());
            descriptionView.setText("" + data.getDescription());
            issueView.setText("" + data.getSubtitle());
        }
    }

    public RecItem getData() {
        return data;
    }

    @Override
    public int getItemType() {
        // Always reports type 0, whatever the item's style.
        return 0;
    }

    public List<RecInfo> getList() {
        // data is null until setData has received a non-null item, so this call depends on that
        // having happened.
        return data.getRecInfos();
    }

    @Override
    public void clear() {

    }

}
