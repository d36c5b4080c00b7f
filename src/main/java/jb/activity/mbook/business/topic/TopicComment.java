package jb.activity.mbook.business.topic;

import org.json.JSONObject;

/** One comment of a topic, read from the server's comment JSON. */
public class TopicComment {
	private String userName;
	private String nickName;
	private String content;
	private String time;
	private int praiseCount;
	private String headImage;

	public TopicComment(JSONObject json) {
		userName = json.optString("username");
		nickName = json.optString("nickname");
		content = json.optString("content");
		time = json.optString("time");
		praiseCount = json.optInt("praisecount");
		headImage = json.optString("headimg");
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public String getHeadImage() {
		return headImage;
	}
}
