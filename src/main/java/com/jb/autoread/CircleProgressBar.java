/*
 * Draws the auto-read indicator as a ring inside a size-by-size box, placed in one of nine spots
 * of the view by gravity and padding. A pie slice starting at 12 o'clock and running clockwise
 * shows progress out of max. While loading is set, two vertical bars replace the slice until
 * setProgress receives a new value. Setters that call invalidate redraw at once; the others take
 * effect on the next draw.
 */
package com.jb.autoread;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class CircleProgressBar extends AutoReadBar {

	/**
	 * 画笔对象
	 */
	private Paint paint;
	
	/**
	 * 圆环的颜色,实体的颜色,进度的颜色
	 */
	private int trackColor,fillColor,progressColor; 
	
	/** 
	 * 圆环宽度,大小 
	 */
	private int roundWidth,size;
	
	/** 
	 * 圆环线的大小 
	 */
	private int lineSize;  
	
	/** 
	 * 圆环进度的最大值 
	 */
	private int max;  
	
	/** 
	 * 进度的最小值 
	 */
	private int min; 
	
	/** 
	 * 实体圆条的实体是否填充满
	 */
	private boolean filled;
	
	/** 
	 * 位置 
	 */
	private Gravity gravity = Gravity.bottom_center;
	
	/** 
	 * 圆环的进度 
	 */
	private int progress;  
	
	/**
	 * 外边距
	 */
	private int padding = 10;
	
	/**
	 * 绘制对象
	 */
	private RectF arcRect;
	
	/**
	 * 是否正在加载
	 */
	private boolean loading = false;

	
	/**
	 * 构造方法
	 * @param context
	 */
	public CircleProgressBar(Context context) {
		super(context);
		size = 20;
		init();
	}
	
	/**
	 * 初始化画笔
	 */
	private void init(){
		this.paint = new Paint();
		this.arcRect = new RectF();
		this.trackColor = 0xFFFF0000;
		this.fillColor = 0xFF00FF00;
		this.progressColor = 0xFF0000FF;
		this.roundWidth = 20; // 圆环的宽度
		this.lineSize = 5;  
		this.max = 100;
	}
	
	@Override
	public void setColor(int trackColor){
		this.trackColor = trackColor;
		invalidate();
	}
	
	@Override
	public void setColors(int fillColor,int progressColor){
		this.fillColor = fillColor;
		this.progressColor = progressColor;
		invalidate();
	}
	
	public void setRoundWidth(int roundWidth){
		this.roundWidth = roundWidth;
	}
	
	@Override
	public void setLineSize(int lineSize){
		this.lineSize = lineSize;
	}
	
	public void setPadding(int padding){
		this.padding = padding;
	}
	
	private synchronized int getMax(){
		return this.max;
	}
	private synchronized void setMax(int max){
		// Negative maxima are rejected with IllegalArgumentException.
		if(max < 0){
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;	
	}
	@Override
	public synchronized void setSize(int size){
		this.size = size;
	}
	@Override
	public synchronized void setGravity(Gravity gravity){
		this.gravity = gravity;
		invalidate();
	}

	@Override
	public synchronized void setProgress(int progress) {
		// Values outside min to max (0 to 100 by default) are ignored, and a repeated value skips
		// the redraw.
		if(progress < min || progress > max){
			return;
		}
		if(this.progress!=progress){
			this.progress = progress;
			// 进度归零时交换实体和进度的颜色
			if(progress==0&&filled){
				// When filled, each return to 0 swaps the fill and progress colors by adding and
				// subtracting, with no temporary. With fill 5 and progress 3: fill becomes 8,
				// progress 5, then fill 3. Int overflow wraps, and the swap stays exact.
				this.fillColor = this.fillColor + this.progressColor;
				this.progressColor = this.fillColor - this.progressColor;
				this.fillColor = this.fillColor - this.progressColor;
			}
			// 加载完毕
			if(loading)
				loading = false;
			invalidate();
		}
	}
	
	@Override
	public void showLoading(){
		loading = true;
		invalidate();
	}
	
	/**
	 * 绘制
	 */
	@Override 
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		canvas.save();
		// half uses integer division before it is widened, so an odd size 21 gives 10. bigHalf is
		// the ring radius, half minus half of roundWidth: size 100 with roundWidth 20 gives 50 and
		// 40.
		float half = this.size/2;
		float bigHalf = half - this.roundWidth/2;
		// Translating moves the origin to the box's top-left corner, so every shape below is drawn
		// in box coordinates; save and restore undo the move.
		if(this.gravity == Gravity.bottom_center){
			canvas.translate(this.getWidth()/2 - half, this.getHeight() - this.size - this.padding);
		}else if(this.gravity == Gravity.bottom_left){
			canvas.translate(this.padding, this.getHeight() - this.size - this.padding);
		}else if(this.gravity == Gravity.bottom_right){
			canvas.translate(this.getWidth()-this.size-this.padding, this.getHeight() - this.size - this.padding);
		}else if(this.gravity == Gravity.top_left){
			canvas.translate(this.padding, this.padding);
		}else if(this.gravity == Gravity.top_center){
			canvas.translate(this.getWidth()/2 - half, this.padding);
		}else if(this.gravity == Gravity.top_right){
			canvas.translate(this.getWidth()-this.size - this.padding, this.padding);
		}else if(this.gravity == Gravity.center_left){
			canvas.translate(this.padding, this.getHeight()/2-half);
		}else if(this.gravity == Gravity.center_center){
			canvas.translate(this.getWidth()/2 - half, this.getHeight()/2-half);
		}else if(this.gravity == Gravity.center_right){
			canvas.translate(this.getWidth()-this.size - this.padding, this.getHeight()/2-half);
		}
		// 1.绘制空心圆
		this.paint.setColor(this.trackColor);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(this.lineSize);  //设置圆环的宽度
		this.paint.setAntiAlias(true); //消除锯齿
		canvas.drawCircle(half, half, bigHalf, this.paint);
		// 2.绘制实体
		if(this.filled){
			this.paint.setColor(this.fillColor); //设置实体颜色
			this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(half, half, bigHalf - this.lineSize, this.paint);
		}
		// 3.绘制进度百分比
		this.paint.setColor(this.progressColor); //设置进度颜色
		this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
		if(!loading){
			// The slice bounds sit lineSize inside the ring: with half 50, bigHalf 40 and lineSize
			// 5 they span 15 to 85 on both axes.
			this.arcRect.set(half - bigHalf + this.lineSize, half - bigHalf + this.lineSize, half + bigHalf - this.lineSize, half + bigHalf - this.lineSize); //用于定义的圆弧的形状和大小的界限
			if(this.progress != 0){
				// The sweep is computed in integer math: progress 25 of max 100 gives 90 degrees
				// from -90, which is 12 o'clock, to 3 o'clock. useCenter true closes it as a pie
				// slice.
				canvas.drawArc(this.arcRect, -90, 360 * this.progress / this.max, true, this.paint); //根据进度画圆弧
			}
		}else{
			// Each bar is two steps wide and four stepInner tall, centered vertically. With an
			// inner radius of 35, step 7 and stepInner 8.75 give bars from half-21 to half-7 and
			// from half+7 to half+21, each 35 tall.
			float step = (bigHalf - this.lineSize)/5.0f;
			float stepInner = (bigHalf - this.lineSize)/4.0f;
			canvas.drawRect(half-3*step, half-2*stepInner, half-step, half+2*stepInner, this.paint);
			canvas.drawRect(half+step, half-2*stepInner, half+3*step, half+2*stepInner, this.paint);
		}
		canvas.restore();
	}
}
