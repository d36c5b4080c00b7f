package com.obvino.protocol.control.layout;

import java.io.DataInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server page shown in a dialog (block 30002). Its JSON is a CommonPage's with "delay" (-2098
 * opens the recharge dialog instead), "lefttext", "righttext", "leftaction" and "rightaction"
 * (the two buttons' labels and the links they open).
 */
public class PopupPage extends CommonPage {

	private int delay;
	private String leftText;
	private String rightText;
	private String leftAction;
	private String rightAction;

	public PopupPage(DataInputStream in) throws IOException, JSONException {
		this(new JSONObject(in.readUTF()));
	}

	private PopupPage(JSONObject json) throws JSONException {
		super(json);
		delay = json.optInt("delay");
		leftText = json.optString("lefttext");
		rightText = json.optString("righttext");
		leftAction = json.optString("leftaction");
		rightAction = json.optString("rightaction");
	}

	@Override
	public int getType() {
		return 30002;
	}

	public int getDelay() {
		return delay;
	}

	public String getLeftText() {
		return leftText;
	}

	public String getRightText() {
		return rightText;
	}

	public String getLeftAction() {
		return leftAction;
	}

	public String getRightAction() {
		return rightAction;
	}
}
