package com.obvino.bookshelf;

/**
 * 异步加载接口回调
 */
public interface LoadListener {

	/**
	 * 加载响应
	 * 
	 * @param code
	 *            响应码
	 * @param msg
	 *            响应消息
	 *
	 */
	void onResult(int code, String msg);

	/**
	 * 加载完成
	 */
	void onComplete();

}
