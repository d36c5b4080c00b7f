package com.garbevia.freebook.wxapi;

public interface HttpCallback {
	/**
	 * 成功
	 * 
	 * @param result
	 *            功能操作后返回的信息
	 */
	void onSuccess(String result);

	/**
	 * 失败
	 * 
	 * @param e
	 *            异常
	 */
	void onFailure(Exception e);
}
