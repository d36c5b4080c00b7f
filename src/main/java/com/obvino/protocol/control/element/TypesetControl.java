/*
 * Holds a typeset block's layout type and total control count from JSON, plus four public
 * per-region counts that start at -1. Its element methods are fixed: no hit, alignment 0, x always
 * 0, and setX does nothing.
 */
package com.obvino.protocol.control.element;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自由记述栏
 *
 */
@SuppressWarnings("unused")
public class TypesetControl implements BaseControl,ControlElement {
	/**
	 * 获取控件类型
	 *
	 */
	@Override
	public int getType() {
		return 10005;
	}

	/**
	 * 版面布局类型 (成员顺序:左上右下)
	 */
	private int layoutType;

	/**
	 * 获取版面布局类型
	 *
	 * @return 版面布局类型
	 */
	@SuppressWarnings("WeakerAccess")
	public int getLayoutType() {
		return layoutType;
	}

	/**
	 * 左上区，控件个数
	 */
	public int left = -1;

	/**
	 * 右上区，控件个数
	 */
	public int top = -1;

	/**
	 * 右下区，控件个数
	 */
	public int right = -1;

	/**
	 * 左下区，控件个数
	 */
	public int bottom = -1;

	/**
	 * 获取控件总个数
	 *
	 * @return 控件总个数
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 控件总个数
	 */
	private int count;

	/**
	 * 创建自由记述栏
	 *
	 * @param typesetJson 自由记述栏JSON
	 */
	public TypesetControl(JSONObject typesetJson) throws JSONException {

		if (typesetJson == null) {
			return;
		}
		try {
			layoutType = JsonHelper.getInt("dtype", typesetJson);

			// count comes from the "num" key. getCount returns it unchanged, and on null JSON it
			// stays 0.
			count = JsonHelper.getInt("num", typesetJson);

		} catch (JSONException e) {
			throw new JSONException("!!!!!BCTypeset解释异常!!!!!");
		}
	}



	@Override
	public boolean hitTest(int x, int y) {
		return false;
	}

	@Override
	public int getAlign() {
		return 0;
	}

	/**
	 * The value is discarded, so getX keeps returning 0.
	 */
	@Override
	public void setX(int x) {

	}

	@Override
	public String getHref() {
		return null;
	}


	@Override
	public int getX() {
		return 0;
	}
}
