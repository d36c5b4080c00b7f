/*
 * Holds one recommended entry read from a flat JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor reads every key in a fixed sequence inside one
 * try block. A JSONException therefore stops the sequence: the failing field and all later ones
 * keep their initial values, the trace is printed and nothing is thrown. writeToParcel and CREATOR
 * must list the same fields in the same order and with the same types. The image objects, the tag
 * data and several display and jump fields are not parcelled, so they come back at their declared
 * defaults.
 */
package com.obvino.protocol.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvino.util.FrameSource;
import com.obvino.protocol.control.dataControl.JsonHelper;
import com.obvino.protocol.control.element.ImageControl;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RecInfo implements Parcelable {
	private int rType; // 业务类型
	private int rcss; // 参数
	private int recId; // 推荐Id
	private String name; // 名称
	/**
	 * Starts as an empty string for the no-argument constructor; both the JSON constructor and
	 * unparcelling overwrite it.
	 */
	private String author = ""; // 作者
	private String detail; // 简介
	private String href; // 跳转链接
	/**
	 * Set by JsonHelper.getBCImage from the whole object. It is not parcelled, so an unparcelled
	 * copy has a null cover and only coverId survives.
	 */
	private ImageControl cover; // 封面资源图还有animated信息
	/**
	 * Public, and copied from cover.getImageId() right after cover is read. It is parcelled, so
	 * the image can still be identified once cover is gone.
	 */
	public String coverId;
	private String picId; // 封面资源图Id
	private String picSrc; // 推荐书封面
	private String bookName; // 书名
	private int pv; // 浏览量
	private int status; // 更新状态
	private String source; // 书源
	private String type; // 书籍类型
	private float price; // 当前价格
	private float allPrice; // 原价格
	private int isBuy; // 是否购买
	private int isBag; // 是否入包
	private int wordSum; // 字数
	/**
	 * Comes from JSON or from setSt, but is not parcelled, so an unparcelled copy holds 0.
	 */
	private int st = 0; // 入包提示统计id
	private String specName; // 标签
	private int number; // 最新章节号
	private String pubTime; // 最新章节发布时间
	/**
	 * Defaults to 1 for the no-argument constructor; the JSON constructor and unparcelling both
	 * replace it.
	 */
	private int anime = 1; // 是否为动态图
	private String imgSrc; // 完整图片资源地址
	/**
	 * Both caches are public, start null and appear in toString; nothing in this class assigns or
	 * parcels them.
	 */
	public FrameSource gifCache = null; // gif图片缓存
	public Bitmap bmCache = null; // 静态图片缓存
	/**
	 * Not read from JSON: it starts at 1, changes only through setIsImageUsable, and is carried
	 * across parcels.
	 */
	private int isImageUsable = 1; // 封面图是否可用
	/**
	 * Read from JSON but not parcelled, so an unparcelled copy holds 0.
	 */
	private int searchCount = 0; // 搜索结果中，当前书入包数目
	/**
	 * specialAct and specialPrice start at -1 and specialSave at 0 before any parsing; all three
	 * are parcelled.
	 */
	private int specialAct = -1; // 特殊活动
	private float specialSave = 0; // 特殊活动优惠金额
	private float specialPrice = -1; // 特殊活动优惠后实付金额
	/**
	 * Starts at 0. The JSON constructor passes -1 as an extra getInt argument, and the field is
	 * not parcelled, so an unparcelled copy holds 0.
	 */
	private int buyCount = 0;// 购买人数
	private int isHtml = 0;// 是否静态html页面跳转
	private String summary = "";// 活动描述
	private String flag;// 签名
	private String flagUrl;
	private String similar;
	private String description;
	private String group;
	private String clickCount;
	private String readCount;
	private int ranking;
	private int isFree;
	private String defaultColor;
	private String clickColor;
	/**
	 * tagStr is trimmed when read, and tags is filled by splitting it on commas. tags stays null
	 * when tagStr is empty, and neither field is parcelled.
	 */
	private String tagStr; // 标签串
	private String[] tags; // 分割好的标签串
	/**
	 * jumpFunid, ty, lid and mid are neither read from JSON nor parcelled; only their setters
	 * assign them.
	 */
	private int jumpFunid; // 跳转功能
	private int ty; // 子功能码
	private int lid; // 列表id
	private int mid; // 栏目id
	private int closeJump; // 跳转后是否关闭当前页面
	private int tCount; // 连更数
	private int wCount; // 周更数
	private int mCount; // 月更数
	/**
	 * Read with -1 passed as the extra getInt argument; not parcelled.
	 */
	private int comCount;
	private String recommendComment;// 推荐语
	private String dotId;// 红点id，红点显示标志位
	private String dotStyle;// 红点样式
	private String tabDot;
	private String userCouponsStatus; // 用户优惠券状态
	private String couponsType; // 优惠券类型
	private String couponsText; // 优惠券
	/**
	 * comicId, comicLatestChapter and comicFirstChapterUrl are read from JSON but not parcelled,
	 * while comicCategory is.
	 */
	private String comicId;
	private String comicLatestChapter;
	private String comicFirstChapterUrl;
	private String comicCategory;
	private String title;
	private String subtitle;
    private String buttonMsg;
    /**
     * signed and noSign are exposed as getSignedCount and getNoSignedCount, and they are the last
     * two values in the parcel.
     */
    private int signed;
    private int noSign;
    
    public int getJumpFunId(){
    	return this.jumpFunid;
    }

	public RecInfo() {

	}

	/**
	 * A null object leaves every field at its declared initial value, the same state the
	 * no-argument constructor gives.
	 */
	public RecInfo(JSONObject json) {

		if (json == null)
			return;

		try {
			rType = JsonHelper.getInt("rtype", json);
			rcss = JsonHelper.getInt("rcss", json);
			// The recommendation id comes from the key "id".
			recId = JsonHelper.getInt("id", json);
			name = JsonHelper.getString("name", json);
			author = JsonHelper.getString("author", json);
			detail = JsonHelper.getString("detail", json);
			href = JsonHelper.getString("href", json);
			// cover must be read before coverId, which the next line takes from it.
			cover = JsonHelper.getBCImage(json);
			coverId = cover.getImageId();
			picId = JsonHelper.getString("picid", json);
			picSrc = JsonHelper.getString("picsrc", json);
			bookName = JsonHelper.getString("bookname", json);
			pv = JsonHelper.getInt("pv", json);
			status = JsonHelper.getInt("status", json);
			source = JsonHelper.getString("source", json);
			type = JsonHelper.getString("type", json);
			price = JsonHelper.getFloat("price", json);
			allPrice = JsonHelper.getFloat("allprice", json);
			isBuy = JsonHelper.getInt("isbuy", json);
			isBag = JsonHelper.getInt("isbag", json);
			wordSum = JsonHelper.getInt("wordsum", json);
			st = JsonHelper.getInt("st", json);
			specName = JsonHelper.getString("specname", json);
			number = JsonHelper.getInt("number", json);
			pubTime = JsonHelper.getString("pubtime", json);
			// Trimming comes before the emptiness test, so a tag value of only spaces leaves tags
			// null. split does not trim the parts, so "a, b" gives "a" and " b".
			tagStr = JsonHelper.getString("tag", json).trim();
			closeJump = JsonHelper.getInt("closejump", json);
			if (!"".equals(tagStr))
				tags = tagStr.split(",");
			searchCount = JsonHelper.getInt("searchcount", json);
			imgSrc = JsonHelper.getString("imgsrc", json);
			anime = JsonHelper.getInt("anime", json);
			isFree = JsonHelper.getInt("isfree", json);
			// This read and the buycount read pass -1 as a third argument; every other int read
			// uses the two-argument form.
			comCount = JsonHelper.getInt("comcount", json, -1);
			defaultColor = JsonHelper.getString("defaultcolor",
					json);
			clickColor = JsonHelper.getString("clickcolor", json);
			specialAct = JsonHelper.getInt("specialact", json);
			specialSave = JsonHelper.getFloat("specialsave", json);
			specialPrice = JsonHelper.getFloat("specialprice", json);
			buyCount = JsonHelper.getInt("buycount", json, -1);
			isHtml = JsonHelper.getInt("ishtml", json);
			summary = JsonHelper.getString("summary", json);
			flag = JsonHelper.getString("flag", json);
			flagUrl = JsonHelper.getString("flagurl", json);
			similar = JsonHelper.getString("similar", json);
			description = JsonHelper.getString("description",
					json);
			group = JsonHelper.getString("group", json);
			clickCount = JsonHelper.getString("clickcount", json);
			readCount = JsonHelper.getString("readcount", json);
			ranking = JsonHelper.getInt("ranking", json);
			tCount = JsonHelper.getInt("tcount", json);
			wCount = JsonHelper.getInt("wcount", json);
			mCount = JsonHelper.getInt("mcount", json);
			dotId = JsonHelper.getString("dotId", json);
			dotStyle = JsonHelper.getString("dotStyle", json);
			tabDot = JsonHelper.getString("tabDot", json);
			userCouponsStatus = JsonHelper.getString(
					"userCouponsStatus", json);
			couponsType = JsonHelper.getString(
					"couponsType", json);
			couponsText = JsonHelper.getString(
					"couponsText", json);
			recommendComment = JsonHelper.getString(
					"recommendComment", json);
			comicId = JsonHelper.getString("comicId", json);
			// The JSON key is spelled comicLattestChapter, unlike the field, and lookup uses that
			// exact spelling.
			comicLatestChapter = JsonHelper.getString(
					"comicLattestChapter", json);
			comicFirstChapterUrl = JsonHelper.getString(
					"comicFirstChapterUrl", json);
			comicCategory = JsonHelper.getString("comicCategory",
					json);
			title = JsonHelper.getString("title",
					json);
			subtitle = JsonHelper.getString("subtitle",json);

            buttonMsg = JsonHelper.getString("buttonMsg",json);
            signed = JsonHelper.getInt("signed",json);
            noSign = JsonHelper.getInt("noSign",json);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getSignedCount() {
		return signed;
	}

	public int getNoSignedCount() {
		return noSign;
	}

	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	/**
	 * lid and mid have no getter; only toString reads them back.
	 */
	public void setLid(int lid) {
		this.lid = lid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public int getSearchCount() {
		return searchCount;
	}

	public String getDotId() {
		return dotId;
	}

	public String getDotStyle() {
		return dotStyle;
	}

	public void setRType(int rType) {
		this.rType = rType;
	}

	public void setRecId(int recId) {
		this.recId = recId;
	}

	public int getRType() {
		return rType;
	}

	public int getRcss() {
		return rcss;
	}

	public void setJumpFunId(int jumpFunId) {
		jumpFunid = jumpFunId;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	public String getTitle() {
		return title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}


	public String getButtonMsg() {
		return buttonMsg;
	}

	public String getComicCategory() {
		return comicCategory;
	}

	public String getCouponsType() {
		return couponsType;
	}
	
	public String getCouponsText() {
		return couponsText;
	}
	
	public String getUserCouponsStatus(){
		return userCouponsStatus;
	}


	public int getIsHtml() {
		return isHtml;
	}

	// 购买人数
	public int getBuyCount() {
		return buyCount;
	}

	public int getSpecialAct() {
		return specialAct;
	}

	public float getSpecialSave() {
		return specialSave;
	}

	public float getSpecialPrice() {
		return specialPrice;
	}

	public String getSummary() {
		return summary;
	}

	public int getSt() {
		return st;
	}

	/**
	 * Returns the internal array itself, or null when no tag string was given.
	 */
	public String[] getTags() {
		return tags;
	}

	public String getDefaultColor() {
		return defaultColor;
	}

	public String getClickColor() {
		return clickColor;
	}

	public int getComCount() {
		return comCount;
	}

	public String getBookName() {
		return bookName;
	}

	public int getCloseJump() {
		return closeJump;
	}

	public String getSpecName() {
		return specName;
	}

	public int getRecId() {
		return recId;
	}

	public String getName() {
		return name;
	}

	// 设置
	public void setName(String name) {
		this.name = name;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public String getDetail() {
		return detail;
	}

	public String getHrefValue() {
		return href;
	}

	public ImageControl getCover() {
		return cover;
	}

	public int getPv() {
		return pv;
	}

	public int getStatus() {
		return status;
	}

	public String getSource() {
		return source;
	}

	public String getType() {
		return type;
	}

	public float getPrice() {
		return price;
	}
	
	/**
	 * The cast truncates toward zero before the number is turned into text, so 19.9f gives "19"
	 * and -0.5f gives "0".
	 */
	public String getAllPriceText(){
		return ((int) allPrice) + "";
	}

	public int getIsFree() {
		return isFree;
	}

	public String getPicSrc() {
		return picSrc;
	}

	public int getNumber() {
		return number;
	}

	public String getPubTime() {
		return pubTime;
	}

	public int getIsBuy() {
		return isBuy;
	}

	public int getWordSum() {
		return wordSum;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getFlag() {
		return flag;
	}

	public String getFlagUrl() {
		return flagUrl;
	}

	public String getSimilar() {
		return similar;
	}

	public String getDescription() {
		return description;
	}

	public String getGroup() {
		return group;
	}

	public String getClickCount() {
		return clickCount;
	}

	public String getReadCount() {
		return readCount;
	}

	public int getRanking() {
		return ranking;
	}

	public int getTCount() {
		return tCount;
	}

	public int getWCount() {
		return wCount;
	}

	public int getMCount() {
		return mCount;
	}

	public String getRecommendComment() {
		return recommendComment;
	}
	public String getComicId() {
		return comicId;
	}

	public String getComicLatestChapter() {
		return comicLatestChapter;
	}

	public String getComicFirstChapterUrl() {
		return comicFirstChapterUrl;
	}

	public int getIsImageUsable() {
		return isImageUsable;
	}

	public void setIsImageUsable(int isImageUsable) {
		this.isImageUsable = isImageUsable;
	}

	/**
	 * Arrays.toString prints "null" when tags is null. closeJump, summary, comicId,
	 * comicLatestChapter and comicFirstChapterUrl are the fields not printed.
	 */
	@Override
	public String toString() {
		return "RecInfo [rType=" + rType + ", rcss=" + rcss + ", id=" + recId
				+ ", name=" + name + ", author=" + author + ", detail="
				+ detail + ", href=" + href + ", cover=" + cover + ", coverID="
				+ coverId + ", picid=" + picId + ", picsrc=" + picSrc
				+ ", bookname=" + bookName + ", pv=" + pv + ", status="
				+ status + ", source=" + source + ", type=" + type + ", price="
				+ price + ", allprice=" + allPrice + ", isBuy=" + isBuy
				+ ", isBag=" + isBag + ", wordSum=" + wordSum + ", st=" + st
				+ ", specname=" + specName + ", number=" + number
				+ ", pubtime=" + pubTime + ", anime=" + anime + ", imgsrc="
				+ imgSrc + ", gifCache=" + gifCache + ", bmCache=" + bmCache
				+ ", isfree=" + isFree + ", isImagUseable=" + isImageUsable
				+ ", comcount=" + comCount + ", searchcount=" + searchCount
				+ ", jumpFunid=" + jumpFunid + ", ty=" + ty + ", lid=" + lid
				+ ", mid=" + mid + ", defaultcolor=" + defaultColor
				+ ", clickColor=" + clickColor + ", tagstr=" + tagStr
				+ ", tags=" + Arrays.toString(tags) + ", specialact="
				+ specialAct + ", specialsave=" + specialSave + ", specialprice="
				+ specialPrice + ", buyCount=" + buyCount + ", ishtml="
				+ isHtml + ", flag=" + flag + ", flagurl=" + flagUrl
				+ ", similar=" + similar + ", description=" + description
				+ ", group=" + group + ", clickcount=" + clickCount
				+ ", readcount=" + readCount + ", ranking=" + ranking
				+ ", tcount=" + tCount + ", wcount=" + wCount + ", mcount="
				+ mCount + ", dotId=" + dotId + ", dotStyle=" + dotStyle
				+ ", tabDot=" + tabDot + ", userCouponsStatus="
				+ userCouponsStatus + ", couponsType=" + couponsType
				+ ", couponsText=" + couponsText + ", recommendComment="
				+ recommendComment +  ", title=" + title + ", subtitle=" + subtitle
				+ ", buttonMsg=" + buttonMsg  + ", signed=" + signed
				+ ", noSign=" + noSign + ", comicCategory=" + comicCategory
				+ "]";
	}

	/**
	 * A Parcel carries no field names, so this sequence is the format itself. Each write must
	 * match the read at the same position in createFromParcel. Adding, removing or reordering a
	 * field on one side only shifts every later value; swapping price and allPrice here alone
	 * would hand each value to the other field.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(rType);
		parcel.writeInt(rcss);
		parcel.writeInt(recId);
		// Parcel writes a null string and reads it back as null, so text fields that were never
		// set survive the round trip.
		parcel.writeString(name);
		parcel.writeString(author);
		parcel.writeString(detail);
		parcel.writeString(href);
		parcel.writeString(picId);
		parcel.writeString(picSrc);
		parcel.writeString(bookName);
		parcel.writeInt(pv);
		parcel.writeInt(status);
		parcel.writeString(source);
		parcel.writeString(type);
		parcel.writeFloat(price);
		parcel.writeFloat(allPrice);
		parcel.writeInt(isBuy);
		parcel.writeInt(isBag);
		parcel.writeInt(wordSum);
		parcel.writeString(specName);
		parcel.writeInt(number);
		parcel.writeString(pubTime);
		parcel.writeString(imgSrc);
		parcel.writeInt(anime);
		// coverId is sent in place of cover, which is not parcelled.
		parcel.writeString(coverId);
		parcel.writeInt(isImageUsable);
		parcel.writeInt(specialAct);
		parcel.writeFloat(specialSave);
		parcel.writeFloat(specialPrice);
		parcel.writeString(flag);
		parcel.writeString(flagUrl);
		parcel.writeString(similar);
		parcel.writeString(description);
		parcel.writeString(group);
		parcel.writeString(clickCount);
		parcel.writeString(readCount);
		parcel.writeInt(ranking);
		parcel.writeInt(tCount);
		parcel.writeInt(wCount);
		parcel.writeInt(mCount);
		parcel.writeString(dotId);
		parcel.writeString(dotStyle);
		parcel.writeString(tabDot);
				
		parcel.writeString(userCouponsStatus);
		parcel.writeString(couponsType);
		parcel.writeString(couponsText);
		parcel.writeString(recommendComment);
		
		parcel.writeString(comicCategory);
		parcel.writeString(title);
		parcel.writeString(subtitle);
        parcel.writeString(buttonMsg);
        parcel.writeInt(signed);
        parcel.writeInt(noSign);
	}

	/**
	 * Returns 0 because no file descriptors are written to the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this public static field by name to rebuild instances. It starts from the
	 * no-argument constructor, so fields that are not read back keep their declared initial
	 * values, such as summary "" and buyCount 0.
	 */
	public static final Parcelable.Creator<RecInfo> CREATOR = new Parcelable.Creator<RecInfo>() {

		@Override
		public RecInfo createFromParcel(Parcel in) {
			RecInfo recInfo = new RecInfo();
			recInfo.rType = in.readInt();
			recInfo.rcss = in.readInt();
			recInfo.recId = in.readInt();
			recInfo.name = in.readString();
			recInfo.author = in.readString();
			recInfo.detail = in.readString();
			recInfo.href = in.readString();
			recInfo.picId = in.readString();
			recInfo.picSrc = in.readString();
			recInfo.bookName = in.readString();
			recInfo.pv = in.readInt();
			recInfo.status = in.readInt();
			recInfo.source = in.readString();
			recInfo.type = in.readString();
			recInfo.price = in.readFloat();
			recInfo.allPrice = in.readFloat();
			recInfo.isBuy = in.readInt();
			recInfo.isBag = in.readInt();
			recInfo.wordSum = in.readInt();
			recInfo.specName = in.readString();
			recInfo.number = in.readInt();
			recInfo.pubTime = in.readString();
			recInfo.imgSrc = in.readString();
			recInfo.anime = in.readInt();
			recInfo.coverId = in.readString();
			recInfo.isImageUsable = in.readInt();
			recInfo.specialAct = in.readInt();
			recInfo.specialSave = in.readFloat();
			recInfo.specialPrice = in.readFloat();
			recInfo.flag = in.readString();
			recInfo.flagUrl = in.readString();
			recInfo.similar = in.readString();
			recInfo.description = in.readString();
			recInfo.group = in.readString();
			recInfo.clickCount = in.readString();
			recInfo.readCount = in.readString();
			recInfo.ranking = in.readInt();
			recInfo.tCount = in.readInt();
			recInfo.wCount = in.readInt();
			recInfo.mCount = in.readInt();
			recInfo.dotId = in.readString();
			recInfo.dotStyle = in.readString();
			recInfo.tabDot = in.readString();
			recInfo.userCouponsStatus = in.readString();
			recInfo.couponsType = in.readString();
			recInfo.couponsText = in.readString();
			recInfo.recommendComment = in.readString();
			
			recInfo.comicCategory = in.readString();
			recInfo.title = in.readString();
			recInfo.subtitle = in.readString();
			recInfo.buttonMsg = in.readString();
			recInfo.signed = in.readInt();
			recInfo.noSign  = in.readInt();
			return recInfo;
		}

		@Override
		public RecInfo[] newArray(int size) {
			return new RecInfo[size];
		}
	};
}
