package jb.activity.mbook.business.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One popup window from the server's popInfo list, kept in BookManager's popWindowInfos table.
 * show is 0 until the popup has been shown.
 */
public class PopupWindowInfo implements Parcelable {
	private int popId;
	private int show;
	private int type;
	private String leftText;
	private String rightText;
	private String leftAction;
	private String rightAction;
	private String imageSrc;
	private String imageAction;

	public PopupWindowInfo() {
	}

	/**
	 * Reads the keys named like the table's columns; a missing key gives 0 or "".
	 */
	public PopupWindowInfo(JSONObject json) throws JSONException {
		popId = JsonHelper.getInt("popid", json);
		show = JsonHelper.getInt("show", json);
		type = JsonHelper.getInt("type", json);
		leftText = JsonHelper.getString("leftText", json);
		rightText = JsonHelper.getString("rightText", json);
		leftAction = JsonHelper.getString("leftAction", json);
		rightAction = JsonHelper.getString("rightAction", json);
		imageSrc = JsonHelper.getString("imageSrc", json);
		imageAction = JsonHelper.getString("imageAction", json);
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected PopupWindowInfo(Parcel in) {
		popId = in.readInt();
		show = in.readInt();
		type = in.readInt();
		leftText = in.readString();
		rightText = in.readString();
		leftAction = in.readString();
		rightAction = in.readString();
		imageSrc = in.readString();
		imageAction = in.readString();
	}

	public static final Creator<PopupWindowInfo> CREATOR = new Creator<PopupWindowInfo>() {
		@Override
		public PopupWindowInfo createFromParcel(Parcel in) {
			return new PopupWindowInfo(in);
		}

		@Override
		public PopupWindowInfo[] newArray(int size) {
			return new PopupWindowInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(popId);
		dest.writeInt(show);
		dest.writeInt(type);
		dest.writeString(leftText);
		dest.writeString(rightText);
		dest.writeString(leftAction);
		dest.writeString(rightAction);
		dest.writeString(imageSrc);
		dest.writeString(imageAction);
	}

	public int getPopId() {
		return popId;
	}

	public void setPopId(int popId) {
		this.popId = popId;
	}

	public int getShow() {
		return show;
	}

	public void setShow(int show) {
		this.show = show;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLeftText() {
		return leftText;
	}

	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	public String getRightText() {
		return rightText;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public String getLeftAction() {
		return leftAction;
	}

	public void setLeftAction(String leftAction) {
		this.leftAction = leftAction;
	}

	public String getRightAction() {
		return rightAction;
	}

	public void setRightAction(String rightAction) {
		this.rightAction = rightAction;
	}

	public String getImageSrc() {
		return imageSrc;
	}

	public void setImageSrc(String imageSrc) {
		this.imageSrc = imageSrc;
	}

	public String getImageAction() {
		return imageAction;
	}

	public void setImageAction(String imageAction) {
		this.imageAction = imageAction;
	}
}
