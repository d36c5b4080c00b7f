/*
 * Runs a ReadingUploadTask on a java.util.Timer at a fixed interval while reading goes on. start
 * builds a task in REPEAT mode and schedules it with both delay and period set to intervalMillis.
 * pause stores timing values in preferences, cancels the task and drops it, so the next start
 * builds a new one that reloads the saved record. stop cancels both the task and the Timer. bookId
 * must be set before start, because it is copied into the task when the task is built.
 */
package jb.activity.mbook.business.timerschedule;

import android.content.Context;
import android.util.Log;

import com.obvino.readpage.BookReadActivity;

import java.util.Timer;

import jb.activity.mbook.utils.PreferenceUtils;

public class ReadingTimer implements ReadingUploadTask.ReadingTaskCallback {
	private ReadingUploadTask task = null;
	private Timer timer = null;

	public String bookId;

	private boolean running = false;
	private long baseOffset = 0L;
	private long intervalMillis = 0L;

	private int mode = ReadingTimer.REPEAT;

	private long lastTime = 0L;// 上次任务执行时间
	private long currentTime = 0L;// 当前任务执行时间

	private long durationMillis = 0L;// 任务之间的间隔总时长
	private Context context;

	public ReadingTimer(Context context, int mode, long intervalMillis) {
		this.mode = mode;
		this.intervalMillis = intervalMillis;
		this.timer = new Timer();
		this.context = context;
	}

	public void start() {
		Log.e("Reading", "task 启动");
		if (timer == null) {
			timer = new Timer();

		} else {
			// Clears cancelled tasks left in the timer's queue by an earlier pause.
			timer.purge();
		}
		// A zero or negative interval leaves the timer idle, and running stays false.
		if (intervalMillis <= 0)
			return;
		scheduleTask();
		// The first run comes one full interval after start, not at once.
		timer.schedule(task, intervalMillis, intervalMillis);
		running = true;
	}

	public void pause() {
		if (task != null) {
			running = false;
			Log.e("Reading", "task 暂停");
			currentTime = System.currentTimeMillis();
			// lastTime is set only on the first pause, so later durations are measured from that
			// first pause, e.g. first pause at 1000 ms gives 0, and a pause at 61000 ms gives
			// 60000.
			if (lastTime > 0) {
				durationMillis = currentTime - lastTime;
			} else {
				lastTime = currentTime;
				durationMillis = 0;
			}
			Log.e("Reading", "task 暂停 ==> currTime : " + currentTime
					+ " lastTime : " + lastTime + " - durationTime : "
					+ durationMillis + "秒");
			PreferenceUtils.saveLastScheduleTime(context, currentTime);// 存入本地当前记录的时间
			PreferenceUtils.saveScheduleTime(context, durationMillis);//存入本地阅读时长
			// ReadingUploadTask.cancel also saves its own minute record before this task is
			// dropped.
			task.cancel();
			task = null;
			timer.purge();
		}
	}

	public void stop() {
		running = false;
		if (task != null) {
			task.cancel();
		}

		if (timer != null) {
			// A cancelled Timer cannot schedule again; this is meant for when the reader is
			// finished.
			timer.cancel();
		}
	}

	private void scheduleTask() {
		// The task is built only when none exists, so a start after start without a pause keeps
		// the same task.
		if (mode == ReadingTimer.REPEAT && task == null) {

			if (baseOffset < 0)
				baseOffset = BookReadActivity.timerDuration;

			task = new ReadingUploadTask(context);
			task.bookId = this.bookId;
			task.setCallback(this);
		}
	}

	public int getReadMinutes() {
		// After a pause the task is null, so the value reads 0 until the next start.
		if (task != null)
			return task.getWeekReadTime();
		return 0;
	}

	public final static int REPEAT = 1;
}
