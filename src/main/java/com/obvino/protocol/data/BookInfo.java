package com.obvino.protocol.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.protocol.control.element.ImageControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One book of a server book list. Read from a JSON object: "bookid", "bookname", "author",
 * "price", "freeflag" (1 free), "specialflag" (1 on special offer), "status" (2 serial) and the
 * cover's image fields ("imgid", "imgsrc", ... as ImageControl reads them) in the same object;
 * for the store's screens also "categoryname", "readcount", "updatetime", "brief", "booktype"
 * (1 html book), "size" (words), "source", "wholeprice", "specialprice", "unitprice",
 * "boughtflag", "onecentflag", "pagenum" and "labels" (comma-separated). Passed to the book
 * introduction screen as an Intent extra, so it is Parcelable (the cover by its address).
 */
public class BookInfo implements Parcelable {

	private int bookId;
	private String bookName = "";
	private String author = "";
	private float price;
	private int freeFlag;
	private int specialFlag;
	private int status;
	private ImageControl cover;
	private String category = "";
	private int readCount;
	private String updateTime;
	private String brief = "";
	private int bookType;
	private int size;
	private String source;
	private float wholePrice;
	private float specialPrice;
	private float unitPrice;
	private int boughtFlag;
	private int oneCentFlag;
	private int pageNum;
	private String[] labels;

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
		category = JsonHelper.getString("categoryname", json);
		readCount = JsonHelper.getInt("readcount", json);
		updateTime = JsonHelper.getString("updatetime", json);
		brief = JsonHelper.getString("brief", json);
		bookType = JsonHelper.getInt("booktype", json);
		size = JsonHelper.getInt("size", json);
		source = JsonHelper.getString("source", json);
		wholePrice = JsonHelper.getFloat("wholeprice", json);
		specialPrice = JsonHelper.getFloat("specialprice", json);
		unitPrice = JsonHelper.getFloat("unitprice", json);
		boughtFlag = JsonHelper.getInt("boughtflag", json);
		oneCentFlag = JsonHelper.getInt("onecentflag", json);
		pageNum = JsonHelper.getInt("pagenum", json);
		String labelText = JsonHelper.getString("labels", json);
		labels = labelText.length() == 0 ? new String[0] : labelText.split(",");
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

	public String getCategory() {
		return category;
	}

	public int getReadCount() {
		return readCount;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getBrief() {
		return brief;
	}

	public int getBookType() {
		return bookType;
	}

	public int getSize() {
		return size;
	}

	public String getSource() {
		return source;
	}

	public float getWholePrice() {
		return wholePrice;
	}

	public float getSpecialPrice() {
		return specialPrice;
	}

	public float getUnitPrice() {
		return unitPrice;
	}

	public int getBoughtFlag() {
		return boughtFlag;
	}

	public int getOneCentFlag() {
		return oneCentFlag;
	}

	public int getPageNum() {
		return pageNum;
	}

	public String[] getLabels() {
		return labels;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(bookId);
		out.writeString(bookName);
		out.writeString(author);
		out.writeFloat(price);
		out.writeInt(freeFlag);
		out.writeInt(specialFlag);
		out.writeInt(status);
		out.writeString(cover == null ? null : cover.getSrc());
		out.writeString(category);
		out.writeInt(readCount);
		out.writeString(updateTime);
		out.writeString(brief);
		out.writeInt(bookType);
		out.writeInt(size);
		out.writeString(source);
		out.writeFloat(wholePrice);
		out.writeFloat(specialPrice);
		out.writeFloat(unitPrice);
		out.writeInt(boughtFlag);
		out.writeInt(oneCentFlag);
		out.writeInt(pageNum);
		out.writeStringArray(labels);
	}

	public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {
		@Override
		public BookInfo createFromParcel(Parcel in) {
			BookInfo info = new BookInfo();
			info.bookId = in.readInt();
			info.bookName = in.readString();
			info.author = in.readString();
			info.price = in.readFloat();
			info.freeFlag = in.readInt();
			info.specialFlag = in.readInt();
			info.status = in.readInt();
			String src = in.readString();
			if (src != null) {
				info.setBookCover(src);
			}
			info.category = in.readString();
			info.readCount = in.readInt();
			info.updateTime = in.readString();
			info.brief = in.readString();
			info.bookType = in.readInt();
			info.size = in.readInt();
			info.source = in.readString();
			info.wholePrice = in.readFloat();
			info.specialPrice = in.readFloat();
			info.unitPrice = in.readFloat();
			info.boughtFlag = in.readInt();
			info.oneCentFlag = in.readInt();
			info.pageNum = in.readInt();
			info.labels = in.createStringArray();
			return info;
		}

		@Override
		public BookInfo[] newArray(int size) {
			return new BookInfo[size];
		}
	};
}
