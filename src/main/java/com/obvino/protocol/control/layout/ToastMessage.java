package com.obvino.protocol.control.layout;

import com.obvino.protocol.control.BaseControl;

import java.io.DataInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A short server message (block 30001). The block body is one writeUTF string holding a JSON
 * object: "message" and "yoffset" (handed to Toast as its length: 0 short, 1 long).
 */
public class ToastMessage implements BaseControl {

	private String message;
	private int yOffset;

	public ToastMessage(DataInputStream in) throws IOException, JSONException {
		JSONObject json = new JSONObject(in.readUTF());
		message = json.optString("message");
		yOffset = json.optInt("yoffset");
	}

	@Override
	public int getType() {
		return 30001;
	}

	public String getMessage() {
		return message;
	}

	public int getYOffset() {
		return yOffset;
	}
}
