package jb.activity.mbook.business.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jb.activity.mbook.R;

/**
 * A topic's comments: the hot ones first, then the latest, each row with reply and praise.
 */
public class CommentListAdapter extends BaseAdapter {

	public static final int ACTION_REPLY = 2105376;
	public static final int ACTION_PRAISE = 1052688;

	public interface OnCommentActionListener {
		void onCommentAction(int actionId, int position);
	}

	private final Context context;
	private OnCommentActionListener actionListener;
	private List<TopicComment> hotList = new ArrayList<TopicComment>();
	private List<TopicComment> latestList = new ArrayList<TopicComment>();
	private final Map<Integer, Integer> praiseStates = new HashMap<Integer, Integer>();

	public CommentListAdapter(Context context) {
		this.context = context;
	}

	public void setActionListener(OnCommentActionListener listener) {
		this.actionListener = listener;
	}

	public void setData(List<TopicComment> hot, List<TopicComment> latest) {
		hotList = hot == null ? new ArrayList<TopicComment>() : hot;
		latestList = latest == null ? new ArrayList<TopicComment>() : latest;
	}

	public List<TopicComment> getHotList() {
		return hotList;
	}

	public List<TopicComment> getLatestList() {
		return latestList;
	}

	/** A new comment goes first in the latest list. */
	public void insertComment(TopicComment comment) {
		latestList.add(0, comment);
	}

	public void appendComments(List<TopicComment> comments) {
		if (comments != null) {
			latestList.addAll(comments);
		}
	}

	/** Praise counts by comment id, as the server confirmed them. */
	public Map<Integer, Integer> getPraiseStates() {
		return praiseStates;
	}

	@Override
	public int getCount() {
		return hotList.size() + latestList.size();
	}

	@Override
	public TopicComment getItem(int position) {
		return position < hotList.size() ? hotList.get(position) : latestList.get(position - hotList.size());
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_comment, parent, false);
		}
		TopicComment comment = getItem(position);
		TextView heading = (TextView) convertView.findViewById(R.id.topic_comment_heading);
		// Each list's heading shows above its first row.
		heading.setVisibility(position == 0 || position == hotList.size() ? View.VISIBLE : View.GONE);
		heading.setText(position < hotList.size() ? R.string.topic_hot_comments : R.string.topic_latest_comments);
		((TextView) convertView.findViewById(R.id.topic_comment_name)).setText(comment.getNickName());
		((TextView) convertView.findViewById(R.id.topic_comment_text)).setText(comment.getContent());
		TextView praise = (TextView) convertView.findViewById(R.id.topic_comment_praise);
		praise.setText(String.valueOf(comment.getPraiseCount()));
		praise.setSelected(comment.isPraised());
		// The actions address the latest list, so only its rows offer them.
		final int latestIndex = position - hotList.size();
		View reply = convertView.findViewById(R.id.topic_comment_reply);
		reply.setVisibility(latestIndex >= 0 ? View.VISIBLE : View.GONE);
		praise.setEnabled(latestIndex >= 0 && !comment.isPraised());
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onCommentAction(ACTION_REPLY, latestIndex);
				}
			}
		});
		praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.onCommentAction(ACTION_PRAISE, latestIndex);
				}
			}
		});
		return convertView;
	}
}
