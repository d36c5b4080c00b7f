/*
 * Builds one face record from a JSON object through JsonHelper: an id, an image source, a float
 * score, three ints read from "ifrec", "ifbuy" and "ifuse", and a name.
 */
package com.obvino.protocol.data;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceData {
	
	private int faceId;

	private String imgSrc;
	
	public float score;
	
	private int recommended;
	
	private int bought;
	
	private int used;
	
	private String faceName;
	
	public FaceData(JSONObject _obj) {
		if (_obj == null) {
			return;
		}
		// Keys are read in order, so a JSONException leaves earlier fields set and later ones at 0
		// or null; a null object leaves them all at those defaults.
		try {
			faceId = JsonHelper.getInt("faceid", _obj);
			imgSrc = JsonHelper.getString("imgsrc", _obj);
			score = JsonHelper.getFloat("score", _obj);
			recommended = JsonHelper.getInt("ifrec", _obj);
			bought = JsonHelper.getInt("ifbuy", _obj);
			used = JsonHelper.getInt("ifuse", _obj);
			faceName = JsonHelper.getString("facename", _obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
