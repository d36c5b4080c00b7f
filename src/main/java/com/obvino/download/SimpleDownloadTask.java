/*
 * A DownloadTask built from URL, directory and file name, keyed by its URL.
 */
package com.obvino.download;

/**
 * 以url作为key的下载任务。
 * 
 */
public class SimpleDownloadTask extends DownloadTask {
	public SimpleDownloadTask(String targetUrl, String targetPath, String targetFileName) {
		directory = targetPath;
		fileName = targetFileName;
		url = targetUrl;
		key = url;
	}
}
