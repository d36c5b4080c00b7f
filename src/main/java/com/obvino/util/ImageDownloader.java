/*
 * Downloads and decodes FrameSource images off the calling thread and keeps a copy in a directory
 * on external storage. A lazily created singleton owns one worker thread. loadAsync names the
 * cache file by signing the URL, tries that file first, falls back to downloadAndDecode, and then
 * posts a CallbackTask so onLoaded runs on the handler's thread. Errors are printed, and
 * OutOfMemoryError is answered with System.gc; either way the outcome is a null result rather than
 * a thrown exception.
 */
package com.obvino.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.obvino.http.NetworkType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步下载图片
 * 
 */
public class ImageDownloader {

	private static volatile ImageDownloader instance;
	/**
	 * Empty array used only as the monitor for creating the singleton.
	 */
	private static byte[] lock = new byte[0];

	private ExecutorService executor;// 用来运行下载任务
	private Context context;

	private ImageDownloader() {
		// A single thread, so downloads run one after another in submission order.
		executor = Executors.newFixedThreadPool(1);
		context = null;
	}

	public static ImageDownloader getInstance() {
		// Double-checked locking: the volatile field makes a fully built instance visible to
		// threads that skip the synchronized block.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ImageDownloader();
				}
			}
		}
		return instance;
	}

	/**
	 * Handler() binds to the Looper of the thread that builds the singleton, so that thread needs
	 * a Looper, and every callback runs there.
	 */
	private Handler handler = new Handler();

	/**
	 * 异步装载图片
	 * @param dir : 下载目录
	 * @param url : 图片网络地址
	 */
	public FrameSource loadAsync(final String dir, final String url, final ImageCallback callback) {
		// Does nothing when callback is null, and always returns null; the frame arrives only
		// through onLoaded.
		if (callback != null) {
			// 提交一个Runnable给ExecutorService处理
			Runnable task = new Runnable() {
				@Override
				public void run() {
					String sign = SignUtil.getInstance().sign(url);
					// dir is joined to the signature without a separator, so it must end with one,
					// e.g. "/sdcard/img/" plus "abc" gives "/sdcard/img/abc".
					FrameSource result = loadFromFile(dir + sign);// 从缓存中拿
					if (result == null && url != null) {
						result = downloadAndDecode(url, dir, sign); // 从网络下载
					}

					// No callback is posted when loading fails or the callback has been cancelled.
					if (result != null && !callback.isCancelled()) {
						// 下载完成后，在主线程中回调
						CallbackTask callbackTask = new CallbackTask(result, callback, url);
						handler.post(callbackTask);
					}
				}
			};
			executor.execute(task); // 提交给Executor
		}
		return null;
	}

	/**
	 * 下载并解码 (注：耗时操作，请放在子线程中操作)
	 * @return FrameSource
	 */
	public FrameSource downloadAndDecode(String url, String savePath, String saveFile){
		// Stays null on any failure, so callers test the result for null instead of catching
		// exceptions.
		FrameSource result = null;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			if (conn != null) {
				// 打开读取流
				try {
					is = (InputStream) conn.getContent();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					System.gc();
				}

				if (is != null) {
					try { // 把图片内容存入到记忆卡
						// With storage mounted, the bytes are written to savePath + saveFile and
						// decoded back from that file; otherwise they are decoded straight from
						// the stream and nothing is saved.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否插入记忆卡
							File folder = new File(savePath);
							if (!folder.exists()) { // 如果目录不存在，则创建目录
								folder.mkdirs();
							}
							File imageFile = new File(savePath + saveFile);
							fos = new FileOutputStream(imageFile);
							byte[] buffer = new byte[1024];
							int offset = 0;
							while ((offset = is.read(buffer)) > 0) {
								fos.write(buffer, 0, offset);
							}
							fos.close();
							result = loadFromFile(savePath + saveFile);// 从缓存中拿
						} else {
							result = new FrameSource();
							int ret = result.read(is);
							// Any nonzero result from read discards the frame.
							if (ret != 0) {
								result = null;
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						System.gc();
					}
				}
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		} finally {
			// The streams and the connection are released whether the download succeeded or threw.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 打开连接
	 */
	private HttpURLConnection openConnection(String url) throws Exception {
		HttpURLConnection conn = null;
		URL urlObj = new URL(url);
		// A negative network type leaves conn null, which downloadAndDecode treats as nothing to
		// download.
		if (NetworkType.getType(context) >= 0) {
			conn = (HttpURLConnection) urlObj.openConnection();
		}
		if (conn != null) {
			// 45 seconds each; a timeout surfaces as a SocketTimeoutException caught in
			// downloadAndDecode.
			conn.setConnectTimeout(45 * 1000); // 连接超时时间
			conn.setReadTimeout(45 * 1000); // 读取内容超时时间
		}
		return conn;
	}

	/**
	 * 从记忆卡中获取图片
	 * @return FrameSource
	 */
	public FrameSource loadFromFile(String imageUrl) {
		FrameSource frame = null;
		FileInputStream is = null;
		try {
			// Returns null when storage is unmounted, the file is absent, or the file does not
			// decode.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断是否插入记忆卡
				File file = new File(imageUrl);
				if (file.exists()) {
					is = new FileInputStream(file);
					frame = new FrameSource();
					if (frame.read(is) != 0) {
						frame = null;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return frame;
	}

	/**
	 * 图片下载完成时的回调接口
	 * 
	 */
	public interface ImageCallback extends BaseListener {

		public void onLoaded(FrameSource frame, String from);
	}

	private class CallbackTask implements Runnable {

		private FrameSource result = null;
		private ImageCallback callback = null;
		private String url = null;

		CallbackTask(FrameSource result, ImageCallback callback, String url) {
			this.result = result;
			this.callback = callback;
			this.url = url;
		}

		@Override
		public void run() {
			// Runs on the handler's thread, and the request url is passed as the from argument.
			callback.onLoaded(result, url);
		}
	}
}
