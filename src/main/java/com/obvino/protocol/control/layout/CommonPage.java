package com.obvino.protocol.control.layout;

import android.graphics.drawable.Drawable;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.element.ButtonControl;
import com.obvino.protocol.control.element.CountdownControl;
import com.obvino.protocol.control.element.HyperlinkControl;
import com.obvino.protocol.control.element.ImageControl;
import com.obvino.protocol.control.element.InputControl;
import com.obvino.protocol.control.element.TextControl;
import com.obvino.protocol.control.element.TypesetControl;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server page (block 30003): a title, a background colour, an optional header image and the
 * element controls that BlockLayout places and ProtocolView draws.
 *
 * The block body is one string as DataOutputStream.writeUTF writes it, holding a JSON object:
 * "title", "bgcolor" (an ARGB number, -1 for the default white; getTimestamp reads it), "header"
 * (an image object with the fields ImageControl reads) and "items", an array of element objects
 * each with its "type" (10001 text, 10002 link, 10003 image, 10004 button, 10005 typeset, 10006
 * input, 10007 countdown) and the fields that element reads. An item of another type is skipped.
 */
public class CommonPage implements BaseControl {

	/** The width the page is laid out in. */
	public int alignment;
	/** The height the page may take. */
	public int columns;
	/** The height of the laid-out content. */
	public int rows;
	public boolean loaded;
	public boolean enabled;
	/** The page background. */
	public Drawable icon;

	private String title;
	private long timestamp;
	private ImageControl header;
	private List<BaseControl> items = new ArrayList<BaseControl>();

	public CommonPage(DataInputStream in) throws IOException, JSONException {
		this(new JSONObject(in.readUTF()));
	}

	protected CommonPage(JSONObject json) throws JSONException {
		title = json.optString("title");
		timestamp = json.optLong("bgcolor", -1L);
		if (!json.isNull("header")) {
			header = new ImageControl(json.getJSONObject("header"));
		}
		JSONArray array = json.optJSONArray("items");
		for (int i = 0; array != null && i < array.length(); i++) {
			BaseControl item = createItem(array.getJSONObject(i));
			if (item != null) {
				items.add(item);
			}
		}
	}

	private static BaseControl createItem(JSONObject item) throws JSONException {
		switch (item.optInt("type")) {
			case 10001:
				return new TextControl(item);
			case 10002:
				return new HyperlinkControl(item);
			case 10003:
				return new ImageControl(item);
			case 10004:
				return new ButtonControl(item);
			case 10005:
				return new TypesetControl(item);
			case 10006:
				return new InputControl(item);
			case 10007:
				return new CountdownControl(item);
			default:
				return null;
		}
	}

	@Override
	public int getType() {
		return 30003;
	}

	public String getTitle() {
		return title;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public ImageControl getHeader() {
		return header;
	}

	public List<BaseControl> getItems() {
		return items;
	}
}
