/*
 * Holds one user's account data read from a JSON object: VIP state, balances, profile details,
 * avatar choices and links. The constructor reads keys in a fixed order and calls parseLinks and
 * parseFaceIds partway through. A JSONException there leaves every later field unset. As a side
 * effect, the constructor copies hasNewMsgNotify into GlobalVar.hasTopicMsgNotify.
 */
package com.obvino.protocol.data;

import com.obvino.GlobalVar;
import com.obvino.protocol.control.dataControl.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户
 * 
 * 
 */
public class UserInfo {
	/** 是否是新用户 */
	private boolean isNewUser;

	/** VIP用户 */
	private int isVipUser;

	/** vip红点 */
	private int vipRedPoint;

	private String vipTipMsg;

	/** vip页面Url */
	private String vipPageUrl;

	/** 公告 */
	private String ad;

	/** 用户名 */
	private String nickname;

	/** 手机号 */
	private String phone;

	/** 总余额 */
	private int balance;

	/** 充值余额 */
	private int chargeBalance;

	/** 赠送余额 */
	private int giftBalance;

	private int isAuto;

	private boolean qqBind;

	private int score;

	// 头像
	private String imgSrc;

	// 默认头像Id
	private int faceId;

	// 默认头像列表
	private List<String> faceIds;

	private int sex;

	private int loginClass;

	private String level;

	private int levelTip;

	private int rechargeTip;

	private String experience;
	// 优惠券数量
	private int unusedCouponsNum;
	// 是否有未读消息
	private boolean hasNewMsgNotify;

	// 链接
	private List<Link> links;

	public UserInfo(JSONObject jObj) {
		if (null == jObj)
			return;
		try {
			this.isNewUser = JsonHelper.getBoolean("isNewUser", jObj);
			this.isVipUser = JsonHelper.getInt("isVipUser", jObj);

			this.vipRedPoint = JsonHelper.getInt("vipRedPoint", jObj);

			this.vipTipMsg = JsonHelper.getString("vipTipMsg", jObj);

			this.vipPageUrl = JsonHelper.getString("vipPageUrl", jObj);

			// The notice text comes from the key gg.
			this.ad = JsonHelper.getString("gg", jObj);

			this.nickname = JsonHelper.getString("nickname", jObj);

			this.phone = JsonHelper.getString("phone", jObj);

			this.balance = JsonHelper.getInt("balance", jObj);

			this.chargeBalance = JsonHelper.getInt("chargebalance", jObj);

			this.giftBalance = JsonHelper.getInt("giftbalance", jObj);

			this.isAuto = JsonHelper.getInt("isauto", jObj);

			this.qqBind = JsonHelper.getBoolean("qqbind", jObj);

			// Runs before score, imgSrc and the rest are read, so an error in the links array
			// leaves those fields unset.
			parseLinks(jObj);

			this.score = JsonHelper.getInt("score", jObj);

			this.imgSrc = JsonHelper.getString("imgsrc", jObj);

			this.faceId = JsonHelper.getInt("faceid", jObj);

			parseFaceIds(jObj);

			this.sex = JsonHelper.getInt("sex", jObj);

			this.loginClass = JsonHelper.getInt("loginclass", jObj);

			this.level = JsonHelper.getString("level", jObj);

			this.levelTip = JsonHelper.getInt("leveltip", jObj);

			this.rechargeTip = JsonHelper.getInt("rechargetip", jObj);

			this.experience = JsonHelper
					.getString("experience", jObj);
			this.unusedCouponsNum = JsonHelper
					.getInt("unusedCouponsNum", jObj);
			this.hasNewMsgNotify = JsonHelper.getBoolean(
					"hasNewMsgNotify", jObj);
			// Reached only when every earlier read succeeded. With a null object or a
			// JSONException, the global flag keeps its old value.
			GlobalVar.hasTopicMsgNotify = this.hasNewMsgNotify;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each element is turned into its string form, so numeric ids become text.
	 */
	public void parseFaceIds(JSONObject jObj) throws JSONException {
		// If faceids is absent or JSON null, faceIds keeps its current value, which is null for a
		// new object.
		if (!jObj.isNull("faceids")) {
			JSONArray ja = jObj.getJSONArray("faceids");
			List<String> tmpList = new ArrayList<String>();
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				String model = ja.get(i).toString();
				tmpList.add(model);
			}
			setFaceIds(tmpList);
		}
	}

	public void parseLinks(JSONObject jObj) throws JSONException {
		// If links is absent or JSON null, links keeps its current value. The new list replaces it
		// only after every element has been handled.
		if (!jObj.isNull("links")) {
			JSONArray ja = jObj.getJSONArray("links");
			List<Link> tmpList = new ArrayList<Link>();
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				String string = ja.get(i).toString();
				// 各字段以"||"分隔
				String[] array = string.split("\\|\\|");
				Link model = null;
				if (array.length == 1) {
					model = new Link(array[0]);
				} else if (array.length == 2) {
					model = new Link(array[0], array[1]);
				} else if (array.length == 3) {
					model = new Link(array[0], array[1], array[2]);
				} else if (array.length == 4) {
					// Five or more parts match no branch, so model stays null and null is added to
					// the list.
					model = new Link(array[0], array[1], array[2], array[3]);
				}
				tmpList.add(model);
			}
			setLinks(tmpList);
		}
	}

	public String getVipPageUrl() {
		return vipPageUrl;
	}

	public String getAd() {
		return ad;
	}

	public String getNickname() {
		return nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getBalance() {
		return balance;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	public void setFaceIds(List<String> faceIds) {
		this.faceIds = faceIds;
	}

	public String getImgSrc() {
		return imgSrc;
	}
}
