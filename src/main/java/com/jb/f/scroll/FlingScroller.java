/*
 * Scrolls one coordinate under constant deceleration. start records the position, direction and
 * speed, and each computeScroll call derives the position from the seconds elapsed since then. The
 * origin starts at the start position and changes afterwards only through setOrigin or reset.
 */
package com.jb.f.scroll;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

public class FlingScroller implements Scroller {

	private float friction = -1;
	private float distance = 0;
	private boolean forward = true;
	
	private int start = 0;
	private int current = 0;
	private int finalPos = 0;
	private long startTime = 0;
	private boolean finished = true;
	
	public FlingScroller(Context c){
		float density = c.getResources().getDisplayMetrics().density;
		// deceleration in pixels per second squared, scaled by the screen density
		float friction = density * 160.0f * 386.0878f;
		this.friction = friction * ViewConfiguration.getScrollFriction();
	}
	
	@Override
	public void start(int velocity, int startX, int startY, int dx, int dy, int duration) {
		start = startX;
		current = startX;
		finalPos = startX;
		forward = velocity > 0;
		distance = Math.abs(velocity);
		startTime = AnimationUtils.currentAnimationTimeMillis();
		finished = false;
	}

	@Override
	public boolean computeScroll() {
		// The position follows v·t − f·t²/2. With v = 1000 and f = 2000, t = 0.25 gives dis = 250
		// − 62.5 = 187.5. The speed v − f·t reaches zero at t = 0.5, which sets finished, and that
		// call still applies the position of 250.
		boolean changed = !finished;
		if(changed){
			float time = (float)(AnimationUtils.currentAnimationTimeMillis() - startTime) / 1000;
			float dis = distance - friction * time;
			if(dis <= 0) finished = true;
			dis = distance * time - (friction * time * time) / 2;
			// Only forward keeps the velocity's sign, so the offset is negated here for negative
			// velocities.
			dis = forward ? dis : -dis;
			current = (int)(start + dis);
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
		return finalPos;
	}

	
	@Override
	public void setOrigin(int finalPos) {
		this.finalPos = finalPos;
	}

	@Override
	public void reset() {
		start = 0;
		current = 0;
		finalPos = 0;
		startTime = 0;
		finished = true;
	}

}
