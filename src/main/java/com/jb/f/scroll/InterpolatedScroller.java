/*
 * Moves one coordinate from startX by dx over a fixed number of milliseconds, eased by a
 * DecelerateInterpolator. Each computeScroll call sets the position from the wall-clock time
 * elapsed since start. Once the elapsed time reaches the duration, the position snaps to startX +
 * dx and the scroller reports finished. getOrigin returns the start position until setOrigin
 * replaces it.
 */
package com.jb.f.scroll;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class InterpolatedScroller implements Scroller {

	private int current = 0;
	private int finish = 0;
	private int start = 0;
	private int end = 0;
	private int origin = 0;
	private int distance = 0;
	private int duration = 0;
	private long startTime = 0;
	private boolean finished = true;
	private Interpolator interpolator = new DecelerateInterpolator();
	
	public InterpolatedScroller(Context context) {
		
	}

	@Override
	public void start(int velocity, int startX, int startY, int dx, int dy, int duration) {
		this.current = startX;
		this.distance = dx;
		this.finish = dx + startX;
		this.start = startY;
		this.end = startY + dy;
		this.origin = startX;
		this.duration = duration;
		this.startTime = System.currentTimeMillis();
		this.finished = false;
	}

	@Override
	public boolean computeScroll() {
		boolean changed = !finished;
		// Returns true for every call made while running, including the one that finishes, so the
		// caller can read the final position from getCurrent.
		if(changed){
			if(interpolator == null){
				current = (int)(current + (System.currentTimeMillis() - startTime) * distance / duration);
				if(distance > 0 ? current >= finish : current <= finish){
					current = finish;
					finished = true;
				}
			}else{
				// This local holds the elapsed milliseconds and shadows the field. Progress is
				// that time divided by the configured duration, so a late call can push progress
				// past 1.
				long duration = System.currentTimeMillis() - startTime;
				float progress = (duration + 0.001F) / this.duration;
				// Halfway through, DecelerateInterpolator gives 0.75, so a distance of 200 yields
				// 150 past the start position.
				current = (finish - distance) + (int)(interpolator.getInterpolation(progress) * distance);
				// Reaching the duration fixes the result exactly at finish, whatever value the
				// interpolator produced.
				if(duration >= this.duration){
					current = finish;
					finished= true;
				}
			}
		}
		return changed;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public final int getCurrent() {
		return current;
	}

	@Override
	public int getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(int origin) {
		this.origin = origin;
	}

	/**
	 * The origin and the interpolator are left as they are.
	 */
	@Override
	public void reset() {
		current = 0;
		distance = 0;
		finish = 0;
		start = 0;
		end = 0;
		duration = 0;
		startTime = 0;
		finished = true;
	}

	
}
