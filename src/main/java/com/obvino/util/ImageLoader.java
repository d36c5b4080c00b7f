package com.obvino.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.obvino.http.NetworkType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads cover images off the main thread: from the memory cache, else from the cache file in the
 * given folder (named by SignUtil's sign of the key), else from the URL, which is then saved
 * there. The listener gets the bitmap (null when loading failed) on the main thread, unless it
 * reports itself cancelled. For a URL the key is the URL itself.
 */
public abstract class ImageLoader {

	private static ImageLoader instance;
	private static byte[] lock = new byte[0];

	/** Memory cache by key, an eighth of the heap. */
	protected LruCache<String, Bitmap> cache;
	protected Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;

	public ImageLoader() {
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ExecutorImageLoader();
				}
			}
		}
		return instance;
	}

	/** Keeps the application context, used to ask for the network before a download. */
	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Drops the loads that have not started yet. */
	public abstract void clear();

	protected abstract Bitmap loadImage(String CachePath, String url, String key,
			ImageLoadListener listener, boolean cache, boolean urgent);

	/** Loads the cover of a local book file, extracted once and then kept in CachePath. */
	public abstract Bitmap loadImageFromDisk(String CachePath, String filePath,
			ImageLoadListener listener);

	/**
	 * Starts loading url and returns the bitmap at once if it is in the memory cache (then no
	 * load starts and the listener is not called).
	 */
	public Bitmap loadImage(String CachePath, String url, ImageLoadListener listener) {
		return loadImage(CachePath, url, listener, true);
	}

	/** As above; cache false keeps the loaded bitmap out of the memory cache. */
	public Bitmap loadImage(String CachePath, String url, ImageLoadListener listener, boolean cache) {
		return loadImage(CachePath, url, listener, cache, false);
	}

	/** As above; an urgent load goes before those waiting, where the loader keeps an order. */
	public Bitmap loadImage(String CachePath, String url, ImageLoadListener listener,
			boolean cache, boolean urgent) {
		return loadImage(CachePath, url, url, listener, cache, urgent);
	}

	/** The bitmap in the memory cache, or null. */
	public Bitmap getCachedBitmap(String key) {
		if (key == null) {
			return null;
		}
		return cache.get(key);
	}

	/** Whether key has a cache file in CachePath. */
	public boolean isCached(String CachePath, String key) {
		return key != null && new File(cacheFile(CachePath, key)).exists();
	}

	/** Decodes the cache file of key in CachePath; null when there is none. */
	public Bitmap loadFromFile(String CachePath, String key) {
		if (key == null || !isCached(CachePath, key)) {
			return null;
		}
		FileInputStream is = null;
		try {
			is = new FileInputStream(cacheFile(CachePath, key));
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/** Downloads and decodes url; null when there is no network or the download fails. */
	protected Bitmap loadFromUrl(String url, String key) {
		if (NetworkType.getType(context) < 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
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
		}
		return null;
	}

	/** Writes bitmap as the cache file of key in CachePath. */
	protected void saveBitmap(String CachePath, String key, Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			new File(CachePath).mkdirs();
			fos = new FileOutputStream(cacheFile(CachePath, key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Loads on the calling thread (memory, file, then url) and posts the result to the listener;
	 * returns the bitmap.
	 */
	protected Bitmap loadImageSync(String CachePath, String url, String key,
			ImageLoadListener listener, boolean cache) {
		Bitmap bitmap = getCachedBitmap(key);
		if (bitmap == null && (listener == null || !listener.isCancelled())) {
			bitmap = loadFromFile(CachePath, key);
			if (bitmap == null && url != null && (listener == null || !listener.isCancelled())) {
				bitmap = loadFromUrl(url, key);
				if (bitmap != null) {
					saveBitmap(CachePath, key, bitmap);
				}
			}
		}
		if (listener != null && !listener.isCancelled()) {
			if (cache && bitmap != null) {
				this.cache.put(key, bitmap);
			}
			mainHandler.post(new DisplayTask(bitmap, listener, key));
		}
		return bitmap;
	}

	private static String cacheFile(String CachePath, String key) {
		return CachePath + SignUtil.getInstance().sign(key);
	}

	/** Hands a loaded bitmap to its listener; posted to the main thread. */
	protected class DisplayTask implements Runnable {
		private Bitmap bitmap;
		private ImageLoadListener listener;
		private String key;

		public DisplayTask(Bitmap bitmap, ImageLoadListener listener, String key) {
			this.bitmap = bitmap;
			this.listener = listener;
			this.key = key;
		}

		@Override
		public void run() {
			if (!listener.isCancelled()) {
				listener.onImageLoaded(bitmap, key);
			}
		}
	}

	public interface ImageLoadListener extends BaseListener {
		/** bitmap is null when the load failed; key is the URL or file path that was asked for. */
		public void onImageLoaded(Bitmap bitmap, String key);
	}
}
