/*
 * Downloads one URL into directory plus fileName with resume, as a Runnable handed to an executor.
 * run checks network and external storage, asks the server for the length, takes any existing file
 * size as the resume offset, then requests the rest with a Range header and appends chunks while
 * controlState stays 1. Listeners hear progress in whole percent, errors as numeric types, pauses,
 * and then completion at the end of each run that passed its opening state check, even after an
 * error. runState is 2 while running and ends at 3 when the file is complete, otherwise back at 1.
 */
package com.obvino.download;

import android.os.Environment;

import com.obvino.http.RequestExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Runnable {

	// 文件的本地存放目录
	protected String directory;

	protected String fileName;
	protected String url;
	protected String key;
	protected long downloadedBytes;
	protected long totalBytes;

	// 1: 未下载，2: 下载中，3: 下载完成
	private int runState = 1;
	// 1: 开始，2: 暂停
	private int controlState = 1;
	private byte[] buffer = null;

	private List<DownloadListener2> listeners = new ArrayList<DownloadListener2>();

	/**
	 * Highest percent already reported; updateProgress notifies only when a new percent exceeds
	 * it, and run does not reset it.
	 */
	int lastPercent = 0;

	public void run() {
		// 如果任务已经关闭或者已经开始下载，则不执行
		if (controlState != 1 || runState != 1) {
			// Returning here skips onFinished, so listeners hear nothing from a run that never
			// started.
			return;
		}
		runState = 2;
		downloadedBytes = 0;
		totalBytes = 0;

		// 判断网络链接是否打开
		int netType = RequestExecutor.getInstance().getNetworkType();
		if (netType == -1) {
			notifyError(null, 1);
		} else {
			// 判断SD卡是否可用。
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				notifyError(null, 2);
			} else {
				// 获取要下载的内容长度
				fetchContentLength();

				if (totalBytes <= 0) {
					notifyError(null, 4);
				} else {

					// 检查本地文件是否已经存在
					File dir = new File(directory);
					// A fresh directory means nothing was saved yet, so downloadedBytes stays 0;
					// directory is joined to fileName by plain concatenation, so it must end with
					// a separator.
					if (!dir.exists()) {
						dir.mkdirs();
					} else {
						File f = new File(directory + fileName);
						// 说明文件已经存在，应该获取文件的下载位置
						if (f.exists()) {
							downloadedBytes = f.length();
						}
					}

					// 文件没有下载完。
					if (downloadedBytes < totalBytes) {
						int response = -1;
						RandomAccessFile raf = null;
						InputStream is = null;
						HttpURLConnection conn = null;
						try {
							raf = new RandomAccessFile(directory + fileName, "rw");
							// Writes go after the bytes the file already holds, matching the Range
							// offset sent below.
							raf.seek(raf.length());
							try {
								conn = this.openConnection(new URL(url), downloadedBytes);
							} catch (Exception e) {
								notifyError(e, 4);
								conn = null;
							}
							if (conn != null) {
								response = conn.getResponseCode();
								// Any status from 200 to 206 counts as success; other codes become
								// error type 4.
								if (200 <= response && response <= 206) {
									// A 200 answer carries the whole body, so the file is written
									// again from the start.
									if (response == 200 && downloadedBytes > 0) {
										raf.setLength(0);
										raf.seek(0);
										downloadedBytes = 0;
									}
									// 文件没有下载完。
									if (totalBytes > downloadedBytes) {
										is = conn.getInputStream();
										if (buffer == null) {
											buffer = new byte[8 * 1024];
										}
										int n = 0;
										// Reads stop at end of stream or as soon as controlState
										// is no longer 1; progress is reported after every chunk.
										while (controlState == 1 && (n = is.read(buffer)) > 0) {
											raf.write(buffer, 0, n);
											downloadedBytes += n;
											updateProgress(downloadedBytes, totalBytes);
										}

										// 如果跳出循环时，没有成功。说明控制状态有变化
										if (controlState == 2 && downloadedBytes < totalBytes) {
											onPaused();
										}
									}
								} else {
									notifyError(null, 4);
								}
							}

						} catch (FileNotFoundException e) {
							// Exceptions map to error types: missing file 2, bad URL 1, other I/O
							// 5, anything else 3.
							e.printStackTrace();
							notifyError(e, 2);
						} catch (MalformedURLException e) {
							e.printStackTrace();
							notifyError(e, 1);
						} catch (IOException e) {
							e.printStackTrace();
							notifyError(e, 5);
						} catch (Exception e) {
							e.printStackTrace();
							notifyError(e, 3);
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
								}
							}
							if (conn != null) {
								conn.disconnect();
							}
							if (raf != null) {
								try {
									raf.close();
								} catch (IOException e) {
								}
							}
						}
					}
				}
			}
		}

		// Example: totalBytes 1000 and downloadedBytes 1000 give state 3; after an error or pause
		// the state returns to 1.
		if (totalBytes > 0 && totalBytes <= downloadedBytes) {
			runState = 3;
		} else {
			// 恢复未下载状态。
			runState = 1;
		}

		// 下载结束
		onFinished();
	}

	/**
	 * Sends no Range header and stores the reported content length; on a non-2xx code or an
	 * exception totalBytes keeps the 0 run set, which run then reports as error 4.
	 */
	protected void fetchContentLength() {
		HttpURLConnection conn = null;
		try {

			// 获取要下载的文件长度。
			conn = openConnection(new URL(url), -1);
			int response = conn.getResponseCode();
			if (200 <= response && response <= 206) {
				totalBytes = conn.getContentLength();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * A non-negative offset adds a Range header asking for bytes from that offset to the end; -1
	 * requests the whole resource.
	 */
	protected HttpURLConnection openConnection(URL url, long bytes) throws IOException {
		URL tempUrl = url;
		try {
			HttpURLConnection conn = (HttpURLConnection) tempUrl.openConnection();
			conn.setChunkedStreamingMode(8 * 1024);
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setRequestProperty("User-Agent", "NetFox");
			if (bytes >= 0) {
				conn.setRequestProperty("RANGE", "bytes=" + bytes + "-");
			}
			conn.setDoInput(true);
			return conn;
		} catch (IOException e) {
			throw e;
		}
	}

	private void notifyError(Exception e, int type) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onError(this, type, e);
		}
	}

	private void updateProgress(long downloadedLength, long totalLength) {
		if (totalLength > 0) {
			// Example: 512 of 2048 bytes gives 25; the value is truncated, so 2047 of 2048 still
			// reports 99.
			int percent = (int) (downloadedLength * 1.0 / totalLength * 100);
			if (lastPercent < percent) {
				lastPercent = percent;
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onProgress(this, lastPercent);
				}
			}
		}
	}

	private void onPaused() {
		// Pausing drops the task from the manager's map by key before listeners are told.
		DownloadManager.getInstance().removeTask(key);
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onPaused(this);
		}
	}

	private void onFinished() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onCompleted(this);
		}
	}

	/**
	 * A listener equal to one already registered is ignored, so adding the manager again does not
	 * double its callbacks.
	 */
	public void addListener(DownloadListener2 listener) {
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i).equals(listener)) {
				return;
			}
		}
		listeners.add(listener);
	}

	/**
	 * @return the controlState
	 */
	public int getControlState() {
		return controlState;
	}

	/**
	 * @param controlState
	 *            the controlState to set
	 */
	public void setControlState(int controlState) {
		this.controlState = controlState;
	}

	public int getRunState() {
		return runState;
	}

	public String getUrl() {
		return url;
	}

	public String getKey() {
		return key;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public long getTotalBytes() {
		return totalBytes;
	}
}
