/*
 * Callbacks a DownloadTask fires on each registered listener when it ends, advances in percent,
 * fails with a type code, or pauses.
 */
package com.obvino.download;

public interface DownloadListener2 {
	/**
	 * 当下载任务结束的时候，这个方法被调用
	 */
	public void onCompleted(DownloadTask task);

	/**
	 * 当下载进度改变的时候，这个方法被调用
	 */
	public void onProgress(DownloadTask task, int percent);

	/**
	 * 当下载出错时，这个方法被调用
	 */
	public void onError(DownloadTask task, int type, Exception e);

	/**
	 * 当下载进程暂停的时候，这个方法被调用
	 */
	public void onPaused(DownloadTask task);

}
