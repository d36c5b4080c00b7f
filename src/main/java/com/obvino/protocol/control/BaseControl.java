package com.obvino.protocol.control;

/**
 * 控件基类
 *
 */
@SuppressWarnings("unused")
public interface BaseControl {
	/**
	 * 获取控件类型
	 */
	int getType();
}
