/*
 * Holds one comment read from a JSON object, and can give the user name with part of the user id
 * hidden. The constructor reads every key in order, and replaces an empty user name with a
 * default. getMaskedUserName builds the masked name the first time it is needed and keeps it in
 * maskedUserName for later calls.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No field is transient, so a cached masked name is serialized along with the other fields.
 */
public class CommentInfo implements Serializable{
	private String id;

	private long key;

	private long topicId;

	/** 用户ID */
	private String userId;

	/** 用户名 */
	private String userName;

	/** 评论内容 */
	private String commentContent;

	private int parentId;

	/** 顶的数量 */
	private int upCount;

	private int isGood;

	/** 讨厌数量 */
	private int downCount;

	/** 楼层数 */
	private int floor;

	/** 回复数 */
	private int commentCount;

	private String pubTime;

	private String userIp;

	private int pubType;

	private int status;

	private int sid;
	// 头像
	private String imgSrc;
	// 等级名称
	private String levelName;
	//是否VIP用户
	private int isVip;
	// 缓存的隐藏部分用户ID后的用户名
	private String maskedUserName="";

	public CommentInfo(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.id = JsonHelper.getString("_id", jObj);
			this.key = JsonHelper.getLong("key", jObj);
			this.topicId = JsonHelper.getLong("topicId", jObj);
			this.userId = JsonHelper.getString("userId", jObj);
			this.userName = JsonHelper.getString("userName", jObj);

			//用户名为空时使用默认名
			if(this.userName == null || "".equals(this.userName))
				this.userName = "3G网友";

			// These reads come after the default-name check, so a JSONException here still leaves
			// the user name filled in.
			this.commentContent = JsonHelper.getString("commentContent", jObj);
			this.parentId = JsonHelper.getInt("parentId", jObj);
			this.upCount = JsonHelper.getInt("upCount", jObj);
			this.isGood =  JsonHelper.getInt("isGood", jObj);
			this.downCount = JsonHelper.getInt("downCount", jObj);
			this.floor = JsonHelper.getInt("floor", jObj);
			this.commentCount = JsonHelper.getInt("commentCount", jObj);
			this.pubTime = JsonHelper.getString("pubTime", jObj);
			this.userIp = JsonHelper.getString("userIp", jObj);
			this.pubType = JsonHelper.getInt("pubType", jObj);
			this.status = JsonHelper.getInt("status", jObj);
			this.sid = JsonHelper.getInt("sid", jObj);
			this.imgSrc = JsonHelper.getString("imgsrc", jObj);
			this.levelName = JsonHelper.getString("levelname", jObj);
			this.isVip = JsonHelper.getInt("isVip", jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getIsVip() {
		return isVip;
	}

	public String getId() {
		return id;
	}

	public long getKey() {
		return key;
	}

	public String getUserName() {
		return userName;
	}

	public String getMaskedUserName(){
		String userNameLocal = getUserName();
		String usrId = userId;
		// userId must be at least 9 characters long, so that the middle slice taken below has at
		// least 2 characters.
		if(userNameLocal == null || usrId == null || !userNameLocal.contains(usrId) || usrId.length() <= 8){//用户名不含usrId或usrId太短直接返回
			return userNameLocal;
		} else{
			// An empty string means the masked name has not been computed yet. No setter changes
			// userName or userId, so a cached value stays consistent with them.
			if(maskedUserName == null || maskedUserName.equals("")){
				// Keeps the characters from index 4 up to three before the end. A userId of
				// "123456789" gives "56", so the name "user123456789" becomes "user1234**789".
				// Every occurrence of the slice in the name is replaced.
				String shortId = usrId.substring(4, usrId.length()-3);
				maskedUserName = userNameLocal.replace(shortId, "**");
				return maskedUserName;
			} else{
				return maskedUserName;
			}
		}
	}

	public String getCommentContent() {
		return commentContent;
	}

	public int getUpCount() {
		return upCount;
	}

	/**
	 * The setters for upCount, isGood and commentCount change only this object's copy of each
	 * count.
	 */
	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public int getIsGood() {
		return isGood;
	}

	public void setIsGood(int isGood) {
		this.isGood = isGood;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getPubTime() {
		return pubTime;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public String getLevelName() {
		return levelName;
	}
}
