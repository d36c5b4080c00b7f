/*
 * Holds one message read from a JSON object: id, title, submit time, image id, link and image
 * source, each with a getter.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息.
 * 
 */
public class MessageInfo {

	private int msgId;
	// 标题
	private String title;
	// 提交时间
	private String submitTime;
	// 图片Id
	private String imgId;

	private String link;
	
	private String imgSrc;

	/**
	 * A null object leaves every field unset. A JSONException is printed, and it leaves unset the
	 * fields after the key that failed.
	 */
	public MessageInfo(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.msgId = JsonHelper.getInt("msgid", jObj);
			this.title = JsonHelper.getString("title", jObj);
			this.submitTime = JsonHelper.getString("submittime", jObj);
			this.imgId = JsonHelper.getString("imgid", jObj);
			this.link = JsonHelper.getString("link", jObj);
			this.imgSrc = JsonHelper.getString("imgsrc", jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubmitTime() {
		return submitTime;
	}
	
	public String getImgId(){
		return imgId;
	}
	
	public String getLink(){
		return link;
	}
	
	public String getImgSrc(){
		return imgSrc;
	}

}
