/*
 * Holds one run of styled text parsed from JSON, with its alignment, color read as a long, font
 * size and bold flag. The public segments and rects arrays receive the line-broken pieces and
 * their x, y and width from other code. setX and getX work through the first row of rects.
 */
package com.obvino.protocol.control.element;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自由记述栏中的文字单位
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class TextControl implements BaseControl, ControlElement {

	/**
	 * 获取控件类型
	 *
	 */
	@Override
	public int getType() {
		return 10001;
	}

	/**
	 * 字符串
	 *
	 */
	private String text;

	/**
	 * 获取字符串
	 *
	 * @return 字符串
	 */
	public String getText() {
		return text;
	}

	/**
	 * 字体颜色
	 */
	private long color;

	/**
	 * 获取字体颜色
	 *
	 * @return 字体颜色
	 */
	public long getColor() {
		return color;
	}

	/**
	 * 设置字体颜色
	 *
	 * @param value
	 *            字体颜色
	 */
	public void setColor(long value) {
		color = value;
	}

	/**
	 * 文字大小
	 */
	private int fontSize;

	/**
	 * 获取字体大小
	 *
	 * @return 字体大小
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * 设置文字大小
	 *
	 * @param value
	 *            字体大小
	 */
	public void setFontSize(int value) {
		fontSize = value;
	}

	/**
	 * 是否是粗体
	 */
	private int bold;

	public int getBold() {
		return bold;
	}

	/**
	 * 是否加粗
	 *
	 * @return 加粗：true 非加粗：false
	 */
	public boolean isBold() {
		// Only 1 counts as bold; getBold returns the raw value.
		return (bold == 1);
	}

	/**
	 * 对齐方式
	 */
	private int align;

	/**
	 * 获取对齐方式
	 *
	 * @return 对齐方式
	 */
	@Override
	public int getAlign() {
		return align;
	}

	// region 描画参数用

	/**
	 * 获取换行后文字列
	 */
	public String[] segments = null;
	/**
	 * 获取换行后x,y,w
	 */
	public int[][] rects = null;

	// endregion

	/**
	 * 创建文字
	 *
	 * @param textJson
	 *            文字JSON
	 */
	public TextControl(JSONObject textJson) throws JSONException {

		// Null JSON leaves text null and every number zero.
		if (textJson == null) {
			return;
		}
		try {

			text = JsonHelper.getString("value", textJson);

			align = JsonHelper.getInt("align", textJson);

			// Color is read as a long here, unlike the int reads for the other keys.
			color = JsonHelper.getLong("color", textJson);

			fontSize = JsonHelper.getInt("fontsize", textJson);

			bold = JsonHelper.getInt("isbold", textJson);
		} catch (JSONException e) {
			throw new JSONException("!!!!!BCText解释异常!!!!!");
		}
	}

	@Override
	public void setX(int value) {
		// Precondition: rects must be assigned with at least one row; while it is null this throws
		// NullPointerException.
		rects[0][0] = value;
	}

	@Override
	public int getX() {
		return rects[0][0];
	}

	@Override
	public boolean hitTest(int x, int y) {
		// Text never reports a hit and has no href.
		return false;
	}

	@Override
	public String getHref() {
		return null;
	}
}
