package com.obvino.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

/**
 * Downloads an app package (a version update or an offered app) under a title, into the
 * "/ObviNo/Download/" folder of the external storage, named by the last part of its URL. The URL
 * is the key.
 */
public class AppDownloadTask extends DownloadTask {

	private Context context;
	private Handler handler;
	private String title;
	private DownloadListener2 listener;

	public AppDownloadTask(Context context, Handler handler, String targetUrl, String title) {
		this.context = context;
		this.handler = handler;
		this.title = title;
		directory = Environment.getExternalStorageDirectory() + "/ObviNo/Download/";
		fileName = targetUrl.substring(targetUrl.lastIndexOf('/') + 1);
		url = targetUrl;
		key = url;
	}

	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}

	/**
	 * Told about this package's download (the settings screen shows its progress).
	 */
	public interface DownloadListener2 {
		void onDownloadProgress(DownloadTask downloadTask, int progress);

		void onDownloadFinished(DownloadTask downloadTask);

		void onDownloadFailed(DownloadTask downloadTask, int id, Exception e);
	}
}
