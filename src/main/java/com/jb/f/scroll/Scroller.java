package com.jb.f.scroll;

/**
 * A scroll along one axis that is advanced by computeScroll until it finishes; ScrollerFactory
 * gives one per mode.
 */
public interface Scroller {
	void start(int velocity, int startX, int startY, int dx, int dy, int duration);

	boolean computeScroll();

	boolean isFinished();

	int getCurrent();

	int getOrigin();

	void setOrigin(int origin);

	void reset();
}
