/*
 * Callbacks from AutoReadController, all delivered on the main thread by its Handler.
 */
package com.jb.autoread;

public interface AutoReadListener {
	void onPageChanged(int percent);
	void onAutoStateChanged(boolean forward);
	void onFinished();
	void onStarted();
	void onPaused();
	void onStopped();
}
