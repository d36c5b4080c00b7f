/*
 * Runs a single shared auto-read loop. A java.util.Timer fires PageTask every interval
 * milliseconds on a background thread, PageTask counts a page percentage from 0 to 100 and sends
 * it as a Handler message, and the Handler on the main looper turns message codes into
 * AutoReadListener callbacks and AutoReadBar updates. One signed speed setting in LocalSettings
 * gives both the interval (its magnitude times 10 ms) and the direction (its sign). start and
 * resume build a fresh Timer and task, pause and stop cancel them, and mode records which state
 * the loop is in.
 */
package com.jb.autoread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.obvino.prefs.LocalSettings;

import java.util.Timer;
import java.util.TimerTask;

public class AutoReadController {
	// 有进度条出现表示是在自动阅读中，否则为普通模式
	public enum Mode {NATURE,AUTO,PAUSE,WAITING};
	// 阅读模式，自动时候速度条
	public Mode mode = Mode.NATURE;
	// 单例
	private static AutoReadController instance;
	// 计时器
	private Timer timer = null;
	// 默认阅读速度
	private int defaultSpeed = 36;
	// 最大偏移量
	private int maxOffset = 120;
	// 最小偏移量
	private int minOffset = -120;
	// 计时间隔，单位毫秒
	private int interval = defaultSpeed * 10;
	// 监听器
	private AutoReadListener listener;
	// 状态栏控件
	private AutoReadBar bar;
	// 任务执行，子线程
	private PageTask task;
	// 消息传递，在主线程处理
	Handler handler = new Handler(Looper.getMainLooper()){
		// Negative what codes are control signals and non-negative ones are page percentages.
		// onAutoStateChanged gets true for a fresh start and false for a resume, because arg2 is 1
		// only when fromPause. A new Message has what 0, so the start message built in startTimer
		// also matches the what==0 and page branches below: a start reports onAutoStateChanged,
		// onStarted and page 0.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(listener!=null&&(msg.arg1==-10000||msg.what==-10000))
				listener.onAutoStateChanged(msg.arg2==0);
			if(listener!=null&&msg.what==-10001)
				listener.onPaused();
			if(listener!=null&&msg.what==-10002)
				listener.onStopped();
			if(bar!=null&&msg.what==-10003)
				bar.setVisibility(View.GONE); 
			if(bar!=null&&msg.what==-10005)
				bar.setVisibility(View.VISIBLE); 
			if(bar!=null&&msg.what==-10004)
				bar.showLoading();
			if(msg.what==0&&listener!=null)
				listener.onStarted();
			// Page messages are dropped once mode has left AUTO, so ticks already queued before
			// pause or stop do not move the bar.
			if(listener!=null&&mode == Mode.AUTO&&msg.what>=0){
				updateProgress(msg.what);
				listener.onPageChanged(msg.what);
			}
			// Percentage 100 is first reported as a page change, then as onFinished.
			if(msg.what==100&&listener!=null)
				listener.onFinished();
		}
	};
	// 当前页的阅读进度（0-100）
	private int page = 0;
	// 是否已读到尾部
	private boolean wrapped = false;
	
	private AutoReadController(){
	}

	public static AutoReadController getInstance() {
        if (instance == null) {
            instance = new AutoReadController();
        }
        return instance;
    }
	
	/**
	 * Clearing wrapped lets a task idling at the end count again from 0 on its next tick. It locks
	 * the same monitor as PageTask.run, so page and wrapped change together.
	 */
	public synchronized void reset(){
		if(wrapped)
			wrapped = false;
		page = 0;
	}
	
	/**
	 * The interval comes from the magnitude of the stored speed: the default 36 gives a tick every
	 * 360 ms, so one 0 to 100 pass takes 101 ticks, about 36 s.
	 */
	public void start(AutoReadListener listener){
		// 速度
		interval = getSpeed() * 10;
		// 启动
		startTimer(listener,interval,0,false);
	}
	
	/**
	 * Does nothing unless paused. It continues from the saved page with a newly read interval, so
	 * speed changes made while paused apply here.
	 */
	public void resume(AutoReadListener listener){
		// 速度
		if(mode == Mode.PAUSE){
			interval = getSpeed() * 10;
			// 开始
			startTimer(listener,interval,page,true);
		}
	}
	
	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again, so both are cancelled and replaced
	 * on every start. A null listener keeps the one already registered.
	 */
	private void startTimer(AutoReadListener listener,int interval,int start,boolean fromPause){
		// 停止之前的阅读操作
		if(task!=null)
			task.cancel();
		// 停止之前的计时器
		if(timer!=null)
			timer.cancel();
		// 生成新的
		timer = new Timer();
		if(listener!=null)
			this.listener = listener;
		// 进入新的阅读模式
		mode = Mode.AUTO;
		page = start;
		wrapped = false;
		// 开始
		task = new PageTask();
		// 开始或者重新开始的消息显示
		Message msg = new Message();
		msg.arg1 = -10000;
		msg.arg2 = fromPause?1:0;
		handler.sendMessage(msg);
		// 绑定状态栏
		if(bar!=null)
			bar.setGravity(getGravity());
		// 显示状态栏
		updateBarVisibility();
		// 开始阅读
		timer.schedule(task, 0, interval);
	}
	
	/**
	 * onStopped is sent only when leaving AUTO or PAUSE; the bar is hidden in every case.
	 */
	public void stop(){
		// 停止计时器
		if(task!=null)
			task.cancel();
		// 停止阅读进程
		if(timer!=null)
			timer.cancel();
		// 调整状态
		if(mode != Mode.NATURE){
			// 发通知
			handler.sendEmptyMessage(-10002);
		}
		mode = Mode.NATURE;
		// 隐藏状态栏
		handler.sendEmptyMessage(-10003);
	}
	
	/**
	 * Only a running task can be paused; with no task the mode is left unchanged. The -10004
	 * message makes the bar draw its loading state until the next progress value arrives. PageTask
	 * also calls this from the timer thread.
	 */
	public void pause(){
		// 停止计时器
		if(task!=null){
			mode = Mode.PAUSE;
			task.cancel();
			// 发通知
			handler.sendEmptyMessage(-10001);
			handler.sendEmptyMessage(-10004);
		}
			
		// 停止阅读进程
		if(timer!=null)
			timer.cancel();
	}
	
	public boolean isAutoReading(){
		return mode == Mode.AUTO;
	}
	
	public boolean isPaused(){
		return mode == Mode.PAUSE;
	}
	
	/**
	 * 保存配置信息
	 * @param speed
	 */
	private void saveSetting(int speed){
		LocalSettings.getInstance().putInt("loacl_autoread_setting", speed);
	}

	/**
	 * 获取配置信息
	 */
	private int loadSetting(){
		return LocalSettings.getInstance().getInt("loacl_autoread_setting", defaultSpeed);
	}
	
	/**
	 * 速度
	 */
	public int getSpeed(){
		// The sign carries direction and is dropped here: a stored -36 gives 36.
		return Math.abs(loadSetting());
	}
	
	/**
	 * 更新进度
	 * @param speed
	 */
	private void updateProgress(int speed){
		if(bar!=null)
			bar.setProgress(speed);
	}
	

	/**
	 * 速度条控件
	 * @param bar
	 */
	public void setBar(AutoReadBar bar){
		// A null bar is ignored; only release clears it.
		if(bar!=null)
			this.bar = bar;
	}
	
	/**
	 * 改变方向（逆向或正向）
	 */
	public void reverseSpeed(){
		int speed = loadSetting();
		// Negates the stored value: 36 becomes -36, -36 becomes 36, and 0 stays 0.
		speed = speed>0?speed-speed*2:Math.abs(speed);
		saveSetting(speed);
		// Reversing to a negative value hides the bar, since it is shown only for a positive
		// setting outside NATURE.
		updateBarVisibility();
	}
	
	
	/**
	 * 更新状态栏
	 */
	public void updateBarVisibility(){
		if(isForward()&& mode!=Mode.NATURE)
			handler.sendEmptyMessage(-10005);
		else
			handler.sendEmptyMessage(-10003);
	}
	
	/**
	 *  是否前进阅读
	 */
	public boolean isForward(){
		int speed = loadSetting();
		return speed > 0;
	}
	
	/**
	 * 速度加快，相当于降低间隔
	 */
	public void speedUp(){
		adjustSpeed(true);
	}
	
	/**
	 * 减速
	 */
	public void slowDown(){
		adjustSpeed(false);
	}
	
	/**
	 * 快慢调控
	 * @param forward true表示speed up，false表示slow down
	 */
	private void adjustSpeed(boolean forward){
		// 调整速度
		int speed = loadSetting();
		// speedUp moves the stored value away from zero and slowDown moves it toward zero, keeping
		// its sign. speedUp turns 36 into 37 and -36 into -37; slowDown turns 36 into 35 and stops
		// at 1 or -1. A setting of 0 is left unchanged. Results beyond 120 or -120 are not saved,
		// so speedUp at 120 leaves 120. The new value changes the interval only at the next start
		// or resume.
		if((forward&&speed>0)||(!forward&&speed<-1)){
			speed ++;
		}else if((forward&&speed<0)||(!forward&&speed>1)){
			speed--;
		}
		// 保存
		if(speed<=maxOffset&&speed>=minOffset)
			saveSetting(speed);
		else if(speed==0||speed > maxOffset || speed<minOffset)
			return;
		else 
			saveSetting(defaultSpeed);
	}
	
	/**
	 * 显示位置
	 */
	public AutoReadBar.Gravity getGravity(){
		// With nothing stored, code 8 gives bottom_center.
		int code = LocalSettings.getInstance().getInt("loacl_autoread_setting_direction", 8);
		return codeToGravity(code);
	}
	
	/**
	 * 显示位置
	 * @param gravity
	 */
	public void setGravity(AutoReadBar.Gravity gravity){
		int code = gravityToCode(gravity);
		LocalSettings.getInstance().putInt("loacl_autoread_setting_direction", code);
		// Posted to the main looper so the bar view is updated on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(bar!=null)
					bar.setGravity(getGravity());
			}
		});
		
	}

	/**
	 * Gravity转换成code
	 * @param gravity
	 * @return
	 */
	private int gravityToCode(AutoReadBar.Gravity gravity){
		if(gravity==AutoReadBar.Gravity.top_left)
			return 1;
		if(gravity==AutoReadBar.Gravity.top_center)
			return 2;
		if(gravity==AutoReadBar.Gravity.top_right)
			return 3;
		if(gravity==AutoReadBar.Gravity.center_left)
			return 4;
		if(gravity==AutoReadBar.Gravity.center_center)
			return 5;
		if(gravity==AutoReadBar.Gravity.center_right)
			return 6;
		if(gravity==AutoReadBar.Gravity.bottom_left)
			return 7;
		if(gravity==AutoReadBar.Gravity.bottom_center)
			return 8;
		if(gravity==AutoReadBar.Gravity.bottom_right)
			return 9;
		// A null gravity falls through to 8.
		return 8;
	}
	
	/**
	 * code转换成Gravity
	 * @param code
	 * @return
	 */
	private AutoReadBar.Gravity codeToGravity(int code){
		if(code==1)
			return AutoReadBar.Gravity.top_left;
		if(code==2)
			return AutoReadBar.Gravity.top_center;
		if(code==3)
			return AutoReadBar.Gravity.top_right;
		if(code==4)
			return AutoReadBar.Gravity.center_left;
		if(code==5)
			return AutoReadBar.Gravity.center_center;
		if(code==6)
			return AutoReadBar.Gravity.center_right;
		if(code==7)
			return AutoReadBar.Gravity.bottom_left;
		if(code==8)
			return AutoReadBar.Gravity.bottom_center;
		if(code==9)
			return AutoReadBar.Gravity.bottom_right;
		// Codes outside 1 to 9 read back as bottom_center.
		return AutoReadBar.Gravity.bottom_center;
	}
	
	/**
	 * Stops the loop, then drops the bar reference, so setBar is needed before a bar is shown
	 * again.
	 */
	public void release(){
		stop();
		bar = null;
	}
	
	// 子线程，定时执行
	private class PageTask extends TimerTask{
		// 停顿时长
		private int ticks = 0;
		@Override
		public void run() {
			// Locks the controller so reset cannot change page and wrapped halfway through a tick.
			synchronized(AutoReadController.this){
			if(!wrapped){
				ticks = 0;
				// The percentage is sent before it is incremented, so values 0 through 100 each go
				// out once per pass.
				handler.sendEmptyMessage(page);
				// 完成
				if(page == 100){
					// After 100 the task stops counting and only idles; reset or a new start is
					// needed to count again.
					page = 0;
					wrapped = true;
				}else
					page++;
			}else{// 已经到了尾部
					// At the end, idle ticks are counted; the 2001st one calls pause, about 12
					// minutes after the end at the default 360 ms interval.
					ticks ++;
					// 停顿超过2000次后暂停自动阅读
					if(ticks>2000)
						pause();
			}
			}
		}
		
	}
	
}
