package com.obvino.protocol.control.element;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link can wrap over several rows; rects must be filled, with at least one row, before setX,
 * getX or hitTest is called.
 */
public class HyperlinkControl implements BaseControl, ControlElement {
	@Override
	public int getType() {
		return 10002;
	}

	/**
	 * 文字列
	 */
	private String text;

	/**
	 * 获取文字列
	 *
	 * @return 文字列
	 */
	@SuppressWarnings("unused")
	public String getText() {
		return text;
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
	@SuppressWarnings("WeakerAccess")
	public String[] segments = null;
	/**
	 * 获取换行后x,y,w
	 */
	@SuppressWarnings("WeakerAccess")
	public int[][] rects = null;

	/**
	 * Space between its lines, set by BlockLayout.
	 */
	public int lineSpacing;

	/**
	 * 获取行数
	 */
	public int rowCount;

	// endregion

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
	 * @param value 字体大小
	 */
	public void setFontSize(int value) {
		fontSize = value;
	}

	/**
	 * href
	 */
	private String href;

	/**
	 * 获取href
	 *
	 * @return href
	 */
	@Override
	@SuppressWarnings("unused")
	public String getHref() {
		return href;
	}

	/**
	 * 点命中判断
	 *
	 * @param x 点x座标
	 * @param y 点y座标
	 * @return 点命中：true 点未命中：false
	 */
	@Override
	public boolean hitTest(int x, int y) {
		if (null == href || href.length() == 0) {
			return false;
		}

		boolean isHit = false;
		// Computed from the fields before the locals below shadow them, so h is the field
		// fontSize plus lineSpacing.
		int h  = fontSize + lineSpacing;
		int rowCount = rects.length;
		int fontSize = getFontSize();


		for (int i = 0; i < rowCount; i++) {
			int all_x = rects[i][0];
			// rects[i][1] is treated as the row baseline; subtracting the font size gives the row
			// top.
			int all_y = rects[i][1] - fontSize;
			int all_w = rects[i][2];

			// Edges are exclusive; the first row that contains the point ends the search.
			if (all_x < x && x < all_x + all_w && all_y < y && y < all_y + h) {
				isHit = true;
				break;
			}
		}

		return isHit;
	}



	/**
	 * 创建超链接
	 *
	 * @param linkJson 超链接JSON
	 */
	public HyperlinkControl(JSONObject linkJson) throws JSONException {

		if (linkJson == null) {
			return;
		}
		try {
			text = JsonHelper.getString("value", linkJson);

			align = JsonHelper.getInt("align", linkJson);

			fontSize = JsonHelper.getInt("fontsize", linkJson);

			href = JsonHelper.getString("href", linkJson);
		} catch (JSONException e) {
			throw new JSONException("!!!!!BCHyperlink解释异常!!!!!");
		}
	}

	@Override
	public void setX(int x) {
		// Only the first row moves; later rows keep their x.
		rects[0][0] = x;
	}

	@Override
	public int getX() {
		return rects[0][0];
	}
}
