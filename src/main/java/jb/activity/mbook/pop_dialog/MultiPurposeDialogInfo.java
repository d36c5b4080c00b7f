package jb.activity.mbook.pop_dialog;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import jb.activity.mbook.business.push.PopupWindowInfo;

/**
 * One multi-purpose dialog, passed to MultiPurposeDialog as a Parcelable and kept in BookManager's
 * MultiPurposeDialogs table, where a row is found by dialog id, GG number and type.
 */
public class MultiPurposeDialogInfo implements Parcelable {
	private int dialogId;
	private int type;
	private String ggNum;
	private int showCount;
	/** 1 hides the dialog for good, 0 keeps showing it. */
	private int noLongerDisplay;
	/** The date the dialog was first stored. */
	private String insertDate;
	private String leftText;
	private String leftUrl;
	private String rightText;
	private String rightUrl;
	private String picUrl;
	private int clicked;

	/**
	 * A pop record of the server (popWindowInfos) for the user ggNum, first shown today: its
	 * actions are the buttons' and the picture's links.
	 */
	public MultiPurposeDialogInfo(PopupWindowInfo pop, String ggNum) {
		dialogId = pop.getPopId();
		type = pop.getType();
		this.ggNum = ggNum;
		insertDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		leftText = pop.getLeftText();
		leftUrl = pop.getLeftAction();
		rightText = pop.getRightText();
		rightUrl = pop.getRightAction();
		picUrl = pop.getImageAction();
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected MultiPurposeDialogInfo(Parcel in) {
		dialogId = in.readInt();
		type = in.readInt();
		ggNum = in.readString();
		showCount = in.readInt();
		noLongerDisplay = in.readInt();
		insertDate = in.readString();
		leftText = in.readString();
		leftUrl = in.readString();
		rightText = in.readString();
		rightUrl = in.readString();
		picUrl = in.readString();
		clicked = in.readInt();
	}

	public static final Creator<MultiPurposeDialogInfo> CREATOR = new Creator<MultiPurposeDialogInfo>() {
		@Override
		public MultiPurposeDialogInfo createFromParcel(Parcel in) {
			return new MultiPurposeDialogInfo(in);
		}

		@Override
		public MultiPurposeDialogInfo[] newArray(int size) {
			return new MultiPurposeDialogInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dialogId);
		dest.writeInt(type);
		dest.writeString(ggNum);
		dest.writeInt(showCount);
		dest.writeInt(noLongerDisplay);
		dest.writeString(insertDate);
		dest.writeString(leftText);
		dest.writeString(leftUrl);
		dest.writeString(rightText);
		dest.writeString(rightUrl);
		dest.writeString(picUrl);
		dest.writeInt(clicked);
	}

	public int getDialogId() {
		return dialogId;
	}

	public int getType() {
		return type;
	}

	public String getGgNum() {
		return ggNum;
	}

	public int getShowCount() {
		return showCount;
	}

	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	public int getNoLongerDisplay() {
		return noLongerDisplay;
	}

	public String getInsertDate() {
		return insertDate;
	}

	public String getLeftText() {
		return leftText;
	}

	public String getLeftUrl() {
		return leftUrl;
	}

	public String getRightText() {
		return rightText;
	}

	public String getRightUrl() {
		return rightUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setClicked(int clicked) {
		this.clicked = clicked;
	}

	@Override
	public String toString() {
		return "{dialogId:" + dialogId + " type:" + type + " gg:" + ggNum + " showCount:" + showCount
				+ " noLongerDisplay:" + noLongerDisplay + " insertDate:" + insertDate + "}";
	}
}
