package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.protocol.control.element.ImageControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One book of a server book list. Read from a JSON object: "bookid", "bookname", "author",
 * "price", "freeflag" (1 free), "specialflag" (1 on special offer), "status" (2 serial) and the
 * cover's image fields ("imgid", "imgsrc", ... as ImageControl reads them) in the same object.
 */
public class BookInfo {

	private int bookId;
	private String bookName;
	private String author;
	private float price;
	private int freeFlag;
	private int specialFlag;
	private int status;
	private ImageControl cover;

	public BookInfo() {
	}

	public BookInfo(JSONObject json) throws JSONException {
		bookId = JsonHelper.getInt("bookid", json);
		bookName = JsonHelper.getString("bookname", json);
		author = JsonHelper.getString("author", json);
		price = JsonHelper.getFloat("price", json);
		freeFlag = JsonHelper.getInt("freeflag", json);
		specialFlag = JsonHelper.getInt("specialflag", json);
		status = JsonHelper.getInt("status", json);
		cover = JsonHelper.getBCImage(json);
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public float getPrice() {
		return price;
	}

	public int getFreeFlag() {
		return freeFlag;
	}

	public int getSpecialFlag() {
		return specialFlag;
	}

	public int getStatus() {
		return status;
	}

	public ImageControl getCover() {
		return cover;
	}

	/**
	 * A cover known only by its image address.
	 */
	public void setBookCover(String src) {
		cover = new ImageControl(null, src, 0);
	}
}
