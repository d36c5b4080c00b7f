/*
 * Holds one shared registry of download tasks keyed by string and runs them on a fixed pool of two
 * threads, so at most two downloads proceed together. The manager registers itself as each task's
 * listener: an error removes the task from the map, and completion removes it only when its run
 * state is 3. The queued set tracks tasks submitted to the pool and not yet ended, and all map and
 * set access is synchronized on the manager.
 */
package com.obvino.download;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements DownloadListener2 {
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	private HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	private HashSet<DownloadTask> queued = new HashSet<DownloadTask>();

	private static volatile DownloadManager instance;

	private static byte[] lock = new byte[0];

	private DownloadManager() {
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 添加下载任务的方法，其中key是用于分辨任务的标识。
	 */
	public synchronized void addTask(String key, DownloadTask task) {
		// 不存在的任务，需要加入列表。
		if (!tasks.containsKey(key)) {
			task.addListener(this);
			tasks.put(key, task);
			// A task goes to the pool only in run state 1 and when not already queued, so repeated
			// calls submit it once.
			if (task.getRunState() == 1 && queued.add(task)) {
				executor.execute(task);
			}
		}
	}

	public synchronized void startTask(String key) {
		if (tasks.containsKey(key)) {
			DownloadTask task = tasks.get(key);
			if (task.getRunState() == 1 && queued.add(task)) {
				executor.execute(task);
			}
		}
	}

	public synchronized boolean containsTask(String key) {
		return tasks.containsKey(key);
	}

	public synchronized void removeTask(String key) {
		if (tasks.containsKey(key)) {
			tasks.remove(key);
		}
	}

	/**
	 * 获取任务
	 * 
	 * @return 如果找不到返回null
	 */
	public synchronized DownloadTask getTask(String key) {
		if (tasks.containsKey(key)) {
			return tasks.get(key);
		} else {
			return null;
		}
	}

	@Override
	public void onError(DownloadTask task, int type, Exception e) {
		synchronized (this) {
			queued.remove(task);
		}
		// 任务中断，需要将任务从下载列表中移除。
		removeTask(task.getKey());
	}

	@Override
	public void onCompleted(DownloadTask task) {
		synchronized (this) {
			queued.remove(task);
		}
		// Any other end state leaves the task in the map, so startTask can submit it again.
		if (task.getRunState() == 3) {
			// 任务完成，需要将任务从下载列表中移除。
			removeTask(task.getKey());
		}
	}

	@Override
	public void onProgress(DownloadTask task, int percent) {
	}

	@Override
	public void onPaused(DownloadTask task) {
	}
}
