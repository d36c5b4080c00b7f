/*
 * Decodes a JSON bundle description into title, price, capacity, counts, status and image fields,
 * reading them through the inherited JsonHelper methods. Any exception during parsing, not only a
 * JSONException, surfaces as a JSONException with a fixed message.
 */
package com.obvino.protocol.control.dataControl;

import com.obvino.protocol.control.BaseControl;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleInfo extends JsonHelper implements BaseControl {

	private String href = "";

	private String title = "";
	private double price = 0;
	private int capacity = 0;
	private int original = 0;
	private int users = 0;
	private int status = 0;
	private int bundleId;
	private String imgId;
	private String imgSrc = "";



	public BundleInfo(byte[] data) throws JSONException {
		String jsonData = new String(data);
		try {
			JSONObject json = new JSONObject(jsonData);
			
			this.bundleId = getInt("bundleid", json);
			this.title = getString("title", json);
			// Kept as a double, so a price such as 9.9 is stored with binary floating-point
			// rounding.
			this.price = getDouble("price", json);
			this.capacity = getInt("capacity", json);
			this.href = getString("href", json);
			// Read as a double and then cast, which truncates toward zero: 12.9 becomes 12 and
			// -3.7 becomes -3.
			this.original = (int) getDouble("original", json);
			this.users = getInt("users", json);
			this.status = getInt("status", json);
			this.imgId = getString("imgid", json);
			this.imgSrc = getString("imgsrc", json);

		} catch (Exception e) {
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
		}

	}

	public String getImgSrc() {
		return imgSrc;
	}

	public String getTitle() {
		return title;
	}

	public double getPrice() {
		return price;
	}

	public String getHref() {
		return href;
	}

	public int getOriginal() {
		return original;
	}

	public int getUsers() {
		return users;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public int getType() {
		return 20023;
	}

}
