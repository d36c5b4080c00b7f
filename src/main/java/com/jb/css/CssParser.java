/*
 * Turns a JSON style description into style entries stored in a CssCache. The constructor parses
 * the string and passes its cssmodifytime value and the raw text to CssCache.init. Only then does
 * it call parseStyles, which needs cssInfo already set because every entry it builds goes through
 * cssInfo.addItem. parseStyles walks the csscontent array and, by each entry's type, builds a
 * CssItem, a CssTextStyle or a CssRecord, copying only keys that hold a non-empty value. Entries
 * of any other type are skipped, and an entry that throws while its fields are read is dropped
 * while later entries are still parsed.
 */
package com.jb.css;

import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CssParser {
	/**
	 * Assigned in the constructor before parseStyles runs; every entry built by parseStyles is
	 * added here.
	 */
	CssCache cssInfo;

	public CssParser(String jsonStr) throws JSONException {

		try {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonStr);
				String md5 = JsonHelper.getString("cssmodifytime", jsonObject);
				cssInfo = CssCache.init(md5, jsonStr);
				parseStyles(jsonObject);
			} catch (JSONException ex) {
				ex.printStackTrace();
				throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
			}
		} finally {
		}
	}

	public void parseStyles(JSONObject jsonObject) throws JSONException {
		// isNull is true both for a missing key and for an explicit JSON null, so either case adds
		// nothing to the cache.
		if (!jsonObject.isNull("csscontent")) {
			JSONArray array = jsonObject.getJSONArray("csscontent");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				// These two reads sit outside the per-entry try blocks, so a JSONException here
				// stops the whole loop and, through the constructor, fails the parse, while
				// entries already added stay in the cache.
				JSONObject job = array.getJSONObject(i);
				int type = JsonHelper.getInt("type", job);
				if (type == CssCache.KIND_FIRST) {
					try {
						CssItem item = new CssItem();
						// The same guard repeats for every field: a key is copied only when it is
						// present, not JSON null and not an empty string, so missing or blank
						// values leave the field at what the new object starts with. type is read
						// again here even though it already matched.
						if (!job.isNull("type")
								&& !"".equals(JsonHelper.getString("type", job))) {
							item.type = JsonHelper.getInt("type", job);
						}
						if (!job.isNull("name")
								&& !"".equals(JsonHelper.getString("name", job))) {
							item.name = JsonHelper.getString("name", job);
						}
						if (!job.isNull("canmix")
								&& !"".equals(JsonHelper.getString("canmix",
										job))) {
							item.canMix = JsonHelper.getInt("canmix", job);
						}
						if (!job.isNull("align")
								&& !"".equals(JsonHelper.getString("align",
										job))) {
							item.align = JsonHelper.getInt("align", job);
						}
						if (!job.isNull("sizetype")
								&& !"".equals(JsonHelper.getString("sizetype",
										job))) {
							item.sizeType = JsonHelper.getInt("sizetype",
									job);
						}
						if (!job.isNull("size")
								&& !"".equals(JsonHelper.getString("size", job))) {
							item.size = JsonHelper.getFloat("size", job);
						}
						cssInfo.addItem(item);
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				} else if (type == CssCache.KIND_SECOND) {
					try {
						// Besides the shared fields, this kind reads vertical, italic, bold, line
						// and color as ints and the margins and paddings as floats.
						CssTextStyle item = new CssTextStyle();
						if (!job.isNull("type")
								&& !"".equals(JsonHelper.getString("type", job))) {
							item.type = JsonHelper.getInt("type", job);
						}
						if (!job.isNull("name")
								&& !"".equals(JsonHelper.getString("name", job))) {
							item.name = JsonHelper.getString("name", job);
						}
						if (!job.isNull("canmix")
								&& !"".equals(JsonHelper.getString("canmix",
										job))) {
							item.canMix = JsonHelper.getInt("canmix", job);
						}
						if (!job.isNull("align")
								&& !"".equals(JsonHelper.getString("align",
										job))) {
							item.align = JsonHelper.getInt("align", job);
						}
						if (!job.isNull("sizetype")
								&& !"".equals(JsonHelper.getString("sizetype",
										job))) {
							item.sizeType = JsonHelper.getInt("sizetype",
									job);
						}
						if (!job.isNull("size")
								&& !"".equals(JsonHelper.getString("size", job))) {
							item.size = JsonHelper.getFloat("size", job);
						}
						if (!job.isNull("vertical")
								&& !"".equals(JsonHelper.getString("vertical",
										job))) {
							item.vertical = JsonHelper.getInt("vertical", job);
						}
						if (!job.isNull("italic")
								&& !"".equals(JsonHelper.getString("italic",
										job))) {
							item.italic = JsonHelper.getInt("italic", job);
						}
						if (!job.isNull("bold")
								&& !"".equals(JsonHelper.getString("bold", job))) {
							item.bold = JsonHelper.getInt("bold", job);
						}
						if (!job.isNull("line")
								&& !"".equals(JsonHelper.getString("line", job))) {
							item.line = JsonHelper.getInt("line", job);
						}
						if (!job.isNull("color")
								&& !"".equals(JsonHelper.getString("color", job))) {
							item.color = JsonHelper.getInt("color", job);
						}
						if (!job.isNull("marginleft")
								&& !"".equals(JsonHelper.getString("marginleft",
										job))) {
							item.marginLeft = JsonHelper.getFloat("marginleft",
									job);
						}
						// Keys are matched exactly as written, so the JSON must spell this one
						// marginrigth, and paddingrigth below, for the value to be picked up.
						if (!job.isNull("marginrigth")
								&& !"".equals(JsonHelper.getString(
										"marginrigth", job))) {
							item.marginRight = JsonHelper.getFloat(
									"marginrigth", job);
						}
						if (!job.isNull("paddingleft")
								&& !"".equals(JsonHelper.getString(
										"paddingleft", job))) {
							item.paddingLeft = JsonHelper.getFloat(
									"paddingleft", job);
						}
						if (!job.isNull("paddingrigth")
								&& !"".equals(JsonHelper.getString(
										"paddingrigth", job))) {
							item.paddingRight = JsonHelper.getFloat(
									"paddingrigth", job);
						}
						if (!job.isNull("paddingtop")
								&& !"".equals(JsonHelper
										.getString("paddingtop", job))) {
							item.paddingTop = JsonHelper.getFloat("paddingtop",
									job);
						}
						cssInfo.addItem(item);
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				} else if (type == CssCache.KIND_THIRD) {
					try {
						// Besides the shared fields, this kind stores width in scaleX, height in
						// scaleY and gravity in zIndex, so the JSON names differ from the field
						// names.
						CssRecord item = new CssRecord();
						if (!job.isNull("type")
								&& !"".equals(JsonHelper.getString("type", job))) {
							item.type = JsonHelper.getInt("type", job);
						}
						if (!job.isNull("name")
								&& !"".equals(JsonHelper.getString("name", job))) {
							item.name = JsonHelper.getString("name", job);
						}
						if (!job.isNull("canmix")
								&& !"".equals(JsonHelper.getString("canmix",
										job))) {
							item.canMix = JsonHelper.getInt("canmix", job);
						}
						if (!job.isNull("align")
								&& !"".equals(JsonHelper.getString("align",
										job))) {
							item.align = JsonHelper.getInt("align", job);
						}
						if (!job.isNull("sizetype")
								&& !"".equals(JsonHelper.getString("sizetype",
										job))) {
							item.sizeType = JsonHelper.getInt("sizetype",
									job);
						}
						if (!job.isNull("size")
								&& !"".equals(JsonHelper.getString("size", job))) {
							item.size = JsonHelper.getFloat("size", job);
						}
						if (!job.isNull("width")
								&& !"".equals(JsonHelper
										.getString("width", job))) {
							item.scaleX = JsonHelper.getFloat("width", job);
						}
						if (!job.isNull("height")
								&& !"".equals(JsonHelper
										.getString("height", job))) {
							item.scaleY = JsonHelper.getFloat("height", job);
						}
						if (!job.isNull("gravity")
								&& !"".equals(JsonHelper
										.getString("gravity", job))) {
							item.zIndex = JsonHelper.getInt("gravity", job);
						}
						cssInfo.addItem(item);
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}
}
