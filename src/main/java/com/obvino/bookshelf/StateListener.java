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
	 * Called when every book is selected; onDismissed when the selection becomes empty.
	 */
	void onShown();

	void onDismissed();

}
