/*
 * Holds the WeChat profile fields that WXEntryActivity.parseUserInfo fills from the userinfo JSON
 * before storing the object in GlobalVar.wxUserInfo.
 */
package com.garbevia.freebook.wxapi;

public class WxUserInfo {

	private String openId;
	private String nickname;
	private int sex;
	private String province;
	private String city;
	private String country;
	private String headImgUrl;
	private String unionId;

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Returns the sex value exactly as parsed from the integer field.
	 */
	public int getGender() {
		return sex;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * Returns the value given to setHeadImgUrl.
	 */
	public String getHeadUrl() {
		return headImgUrl;
	}

	public String getUnionId() {
		return unionId;
	}

	/**
	 * 设置城市
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * 设置国家
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * 设置头像
	 */
	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	/**
	 * 设置unionId
	 */
	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}
}
