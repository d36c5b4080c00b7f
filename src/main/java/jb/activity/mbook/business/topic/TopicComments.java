/*
 * Parses a comment-list response whose "data" object holds "hotComments", "lattestComments" and
 * "totalPages". Hot comments get type 1, latest ones type 2, and the first hot comment is flagged
 * first. The first latest comment is flagged only when a hot array was present. A parse error
 * keeps whatever lists were already built.
 */
package jb.activity.mbook.business.topic;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.JsonHelper;

/**
 * 评论列表数据
 * 包含热门评论list和最新评论list
 */
public class TopicComments implements BaseControl {

	/**
	 * Cleared when the hot array is missing, so the latest list's first comment is not flagged.
	 */
	private boolean hasHotComments;
	private int totalPages;
	private ArrayList<TopicComment> hotComments;
	private ArrayList<TopicComment> latestComments;
	private String rawJson;

	{
		totalPages = 0;
		hasHotComments =  true;
	}
	public TopicComments() {
	}

	public TopicComments(String json) {
		// Empty input leaves both lists null and totalPages 0.
		if(TextUtils.isEmpty(json)) return;
		rawJson = json;
		try {
			JSONObject jo = new JSONObject(json);
			JSONObject newObject = jo.getJSONObject("data");
			JSONArray hotArray = JsonHelper.getJSONArray(
					"hotComments", newObject);
			JSONArray newArray = JsonHelper.getJSONArray(
					"lattestComments", newObject);
			if (hotArray != null) {
				hotComments = new ArrayList<TopicComment>();
				for (int i = 0; i < hotArray.length(); i++) {
					TopicComment comment = new TopicComment(
							hotArray.getJSONObject(i));
					comment.setType(1);
					if(i == 0){
						comment.setFirst(true);
					}
					hotComments.add(comment);
				}
			}else{
				hasHotComments = false;
			}
			if (newArray != null) {
				latestComments = new ArrayList<TopicComment>();
				for (int i = 0; i < newArray.length(); i++) {
					TopicComment comment = new TopicComment(
							newArray.getJSONObject(i));
					comment.setType(2);
					if(i == 0 && hasHotComments){
						comment.setFirst(true);
					}
					latestComments.add(comment);
				}
			}
			// Read last, so any earlier exception leaves it at 0.
			totalPages = JsonHelper.getInt("totalPages", newObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getTotalPages() {
		return totalPages;
	}

	public ArrayList<TopicComment> getHotComments() {
		return hotComments;
	}

	public ArrayList<TopicComment> getLatestComments() {
		return latestComments;
	}


	@Override
	public int getType() {
		return 0;
	}
}
