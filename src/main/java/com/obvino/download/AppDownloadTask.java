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
		// The task's reports reach the listener (the settings screen) on the handler's thread. A run
		// that pauses or fails is not finished.
		addListener(new com.obvino.download.DownloadListener2() {
			public void onProgress(final DownloadTask task, final int percent) {
				handler.post(new Runnable() {
					public void run() {
						if (listener != null)
							listener.onDownloadProgress(task, percent);
					}
				});
			}

			public void onError(final DownloadTask task, final int type, final Exception e) {
				handler.post(new Runnable() {
					public void run() {
						if (listener != null)
							listener.onDownloadFailed(task, type, e);
					}
				});
			}

			public void onCompleted(final DownloadTask task) {
				if (task.getRunState() == 3) {
					handler.post(new Runnable() {
						public void run() {
							if (listener != null)
								listener.onDownloadFinished(task);
						}
					});
				}
			}

			public void onPaused(DownloadTask task) {
			}
		});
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
