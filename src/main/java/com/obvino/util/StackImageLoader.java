/*
 * Queues image and book-cover loads on a stack that one low-priority HandlerThread serves, so the
 * newest request runs first. Callers push a StackTask under lock and send message 1. TaskHandler
 * then pops and runs tasks until the stack is empty, releasing the lock before each task runs.
 * Network loads go through the base loadImageSync, while direct tasks extract a cover through Book
 * and post a DisplayTask to mainHandler.
 */
package com.obvino.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jb.text.reader.Book;

import java.util.Stack;

/**
 * 用一个堆栈来存取下载任务 对电子书提取封面处理
 * 
 * 可以让新来的任务优先执行
 */
public class StackImageLoader extends ImageLoader {

	private Stack<StackTask> taskStack = new Stack<StackTask>(); // 下载任务的堆栈

	/**
	 * Guards every push, pop and clear, since callers and the worker thread share taskStack.
	 */
	private byte[] lock = new byte[0]; // 给堆栈加锁
	HandlerThread thread = null;
	Handler handler = null;

	public StackImageLoader() {
		super();
		thread = new HandlerThread("AsyStackImageManager");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
		handler = new TaskHandler(thread.getLooper());
	}

	@Override
	public void clear() {
		// Drops only tasks still waiting; a task already popped keeps running.
		synchronized (lock) {
			taskStack.clear();
		}
	}

	@Override
	protected Bitmap loadImage(final String CachePath, final String url, final String key,
			final ImageLoadListener listener, final boolean cache, boolean urgent) {
		Bitmap bitmap = getCachedBitmap(key);
		// Queues work only for a non-null url and a non-empty key; otherwise just the cached
		// bitmap or null is returned.
		if (bitmap == null && url != null && key.length() > 0) {
			StackTask task = new StackTask(CachePath, url, key, listener, cache);
			synchronized (lock) {
				if (urgent) {
					taskStack.push(task);
				} else {
					taskStack.push(task);
				}
			}
			// Each request sends a message, but the first message handled drains the whole stack,
			// so later messages find it empty.
			handler.sendEmptyMessage(1);
		}
		return bitmap;
	}

	@Override
	public Bitmap loadImageFromDisk(final String CachePath, final String filePath, final ImageLoadListener listener) {
		Bitmap bitmap = getCachedBitmap(filePath);
		if (bitmap == null) {
			// filePath serves as both url and key, so the cover is cached in memory and on disk
			// under the path.
			StackTask task = new StackTask(CachePath, filePath, filePath, listener, true);
			task.direct = true;
			synchronized (lock) {
				taskStack.push(task);
			}
			handler.sendEmptyMessage(1);
		}
		return bitmap;
	}

	public class StackTask{
		boolean direct = false;// 提取封面
		String key = null;

		String CachePath = null;
		String url = null;
		ImageLoadListener listener = null;
		boolean cache = false;

		public StackTask(String CachePath, String url, String key, ImageLoadListener listener, boolean cache) {
			this.key = key;

			this.CachePath = CachePath;
			this.url = url;
			this.listener = listener;
			this.cache = cache;
		}

		public void execute() {
			if (direct) {
				loadBitmap();
			} else {
				loadImageSync(CachePath, url, key, listener, cache);
			}
		}
		
		public void loadBitmap() {
			int format = Book.getFormat(url);
			// Format 2 produces no cover and no callback.
			if (format == 2) {
				return;
			}
			
			Bitmap bitmap = loadFromFile(CachePath, url);
			
			if (bitmap == null) {
				Book book = Book.create(0, format, url);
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
					saveBitmap(CachePath, url, bitmap); // 写到缓存文件中
				}
			}
			
			if (listener != null && !listener.isCancelled()) {
				if (bitmap != null) {
					// Stored without checking the cache flag, so covers always enter the memory
					// cache.
					StackImageLoader.this.cache.put(url, bitmap);// 存到内存
				}
				DisplayTask displayTask = new DisplayTask(bitmap, listener, key);
				mainHandler.post(displayTask);
			}
		}
	}

	private class TaskHandler extends Handler{
		
		public TaskHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The emptiness test outside the lock is only a loop hint; the pop is rechecked inside
			// the lock.
			while (!taskStack.isEmpty()) {
				StackTask task = null;
				synchronized (lock) {
					if (!taskStack.isEmpty()) {
						task = taskStack.pop();
					}
				}
				if (task != null) { // 在同步块外执行任务，避免长时间占用锁
					task.execute();
				}
			}
			super.handleMessage(msg);
		}
	};

}
