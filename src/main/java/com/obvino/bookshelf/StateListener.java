package com.obvino.bookshelf;

/**
 * 书架VIEW 回调接口
 */
public interface StateListener {

	/**
	 * 被选中
	 */
	void onSelected(int selectCount);

	/**
	 * Called when the shelf view enters edit mode; onEditModeExited ends it.
	 */
	void onEditModeEntered();

	void onEditModeExited();

}
