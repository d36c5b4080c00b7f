/*
 * Loads bitmaps off the calling thread: a memory-cache hit is returned at once, and anything else
 * is queued on one worker thread. Network images are tried from the cache directory first, then
 * downloaded and written back to disk. Book covers are tried from disk first, then extracted
 * through Book. Results reach the listener through a DisplayTask posted to mainHandler.
 */
package com.obvino.util;

import android.graphics.Bitmap;

import com.jb.text.reader.Book;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用Executor实现
 */
public class ExecutorImageLoader extends ImageLoader {

	/**
	 * One worker thread, so queued loads run one at a time in submission order.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1); // 用来运行下载任务

	@Override
	public void clear() {
	}

	@Override
	protected Bitmap loadImage(final String CachePath, final String url, final String key,
			final ImageLoadListener listener, final boolean cache, boolean urgent) {
		// On a miss the method returns null, and the listener receives the bitmap later.
		final Bitmap bitmap = getCachedBitmap(key);
		if (bitmap == null) {
			// 提交一个Runnable给ExecutorService处理
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// Checked again because an earlier queued task for the same key may have
					// filled the memory cache in the meantime.
					Bitmap bitmap = getCachedBitmap(key);
					// Cancellation is checked before each slow step, so an abandoned request skips
					// the file read and the download.
					if (bitmap == null && (listener == null || !listener.isCancelled())) {
						bitmap = loadFromFile(CachePath, key); // 先从缓存文件中拿
						
						if (bitmap == null && url != null && (listener == null || !listener.isCancelled())) {
							bitmap = loadFromUrl(url, key); // 缓存中没有，则从网络下载
							if (bitmap != null) {
								saveBitmap(CachePath, key, bitmap); // 写到缓存文件中
							}
						}
					}
					
					if (listener != null && !listener.isCancelled()) {
						// 下载完成后，在主线程中回调。
						if (cache && bitmap != null) {
							ExecutorImageLoader.this.cache.put(key, bitmap);// 存到内存
						}
						// Posted even when bitmap is null, so the listener also learns of a failed
						// load.
						DisplayTask displayTask = new DisplayTask(bitmap, listener, key);
						mainHandler.post(displayTask);
					}
				}
			};
			executor.execute(task); // 提交给Executor
		}
		return bitmap;
	}
	
	@Override
	public Bitmap loadImageFromDisk(final String CachePath, final String filePath, final ImageLoadListener listener){
		int format = Book.getFormat(filePath);
		// Format 2 returns null at once, with no task queued and no callback.
		if (format == 2) {
			return null;
		}
		
		final Bitmap bitmap = getCachedBitmap(filePath);
		if (bitmap == null) {
			// 提交一个Runnable给ExecutorService处理
			Runnable task = new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = loadFromFile(CachePath, filePath);
					
					// If Book.create or getCover yields nothing, the task returns without calling
					// the listener.
					if (bitmap == null) {
						Book book = Book.create(0, format, filePath);
						if (book == null) {
							return;
						}

						bitmap = book.getCover();
						if (bitmap == null) {
							book.recycle();
							book.release();
							return;
						}
						
						if (bitmap != null) {
							saveBitmap(CachePath, filePath, bitmap); // 写到缓存文件中
						}
					}
					
					if (listener != null && !listener.isCancelled()) {
						if (bitmap != null) {
							ExecutorImageLoader.this.cache.put(filePath, bitmap);// 存到内存
						}
						DisplayTask displayTask = new DisplayTask(bitmap, listener, filePath);
						mainHandler.post(displayTask);
					}
				}
			};
			executor.execute(task); // 提交给Executor
		}
		return bitmap;
	}
}
