/*
 * Base view for the auto-read indicator that AutoReadController drives. Every setter here is an
 * empty hook, so a subclass overrides only what it draws, and calling a hook it leaves alone does
 * nothing. The controller calls setGravity when a run starts, setProgress for each percentage step
 * and showLoading on pause; Gravity is stored by the controller as codes 1 to 9 in declaration
 * order.
 */
package com.jb.autoread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

abstract public class AutoReadBar extends View {
	/**
	 * 速度条所在的位置，默认bottom
	 */
	public enum Gravity {top_left,top_center,top_right,center_left,center_center,center_right,bottom_left,bottom_center,bottom_right};
	
    /**
     * 设置颜色
     */
	public void setColors(int trackColor,int fillColor){
	}

	/**
	 * 范围颜色
	 * @param trackColor
	 */
	public void setColor(int trackColor){
	}

	/**
	 * 设置显示方向
	 * @param gravity
	 */
	public void setGravity(Gravity gravity){
	}
	
	/**
	 * 设置线条大小
	 * @param lineSize
	 */
	public void setLineSize(int lineSize){
	}
	
	/**
	 * 设置圆环大小
	 * @param size
	 */
	public void setSize(int size){
	}
	
	/**
	 * 设置进度
	 * @param progress
	 */
	public void setProgress(int progress){
	}
	
	/**
	 * 显示繁忙状态
	 */
	public void showLoading(){
	}
	
	public AutoReadBar(Context context) {
		super(context);
	}

	public AutoReadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoReadBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
