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
	private int id;
	private String replyNickname;
	private int type;
	private boolean first;
	private boolean praised;

	public TopicComment(JSONObject json) {
		id = json.optInt("id");
		replyNickname = json.optString("replynickname");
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

	public int getId() {
		return id;
	}

	public String getReplyNickname() {
		return replyNickname;
	}

	/** 1 hot, 2 latest. */
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** The first comment of its list shows the list's heading. */
	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isFirst() {
		return first;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public boolean isPraised() {
		return praised;
	}

	public void addPraise() {
		praiseCount++;
	}
}
