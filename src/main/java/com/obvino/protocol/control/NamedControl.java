package com.obvino.protocol.control;

/**
 * 名称控件
 */
@SuppressWarnings("unused")
public class NamedControl implements BaseControl {

	// region BaseControl

	@Override
	public int getType() {
		// Type code 0, unlike the 10001 to 10007 codes of the element controls.
		return 0;
	}

	// endregion

	/**
	 * 文字列
	 */
	private String text = null;

	/**
	 * 获取文字列
	 *
	 * @return 文字列
	 */
	@SuppressWarnings("WeakerAccess")
	public String getText() {
		return text;
	}

	/**
	 * 创建名称控件
	 *
	 * @param s 控件文字列
	 */
	public NamedControl(String s) {
		// Stored as given, so text may be null.
		text = s;
	}
}
