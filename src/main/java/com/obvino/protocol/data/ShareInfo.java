/*
 * Holds data for sharing a book: name, author, link, image url and a byte type. The fields are
 * only ever written, either through the setters or through the five-argument constructor.
 */
package com.obvino.protocol.data;

/**
 * 分享信息实体
 * 
 */
public class ShareInfo {
	/** 书名名称 */
	private String name;

	/** 作者 */
	private String author;

	/** 书籍连接URL */
	private String url;

	/** 图片URL */
	private String imgUrl;

	/** 类型 */
	private byte type;

	/**
	 * Leaves every string null and type at zero.
	 */
	public ShareInfo() {

	}

	public ShareInfo(String name, String author, String url, String imgUrl,
			byte type) {
		// Each value goes through its setter rather than being assigned directly.
		super();
		setName(name);
		setAuthor(author);
		setUrl(url);
		setImgUrl(imgUrl);
		setType(type);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setType(byte type) {
		this.type = type;
	}
}
