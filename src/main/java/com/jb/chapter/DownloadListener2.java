/*
 * Download listener reporting start, progress and completion per indexed item.
 */
package com.jb.chapter;

public interface DownloadListener2 {
	void onStart(int index);
	void onComplete(int index);
	void onProgress(int index, int progress);
}
