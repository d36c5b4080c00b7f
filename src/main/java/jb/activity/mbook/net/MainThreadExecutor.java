package jb.activity.mbook.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each task on the main (UI) thread, so request results reach the screens there.
 */
public class MainThreadExecutor implements Executor {

	private static MainThreadExecutor instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized MainThreadExecutor getInstance() {
		if (instance == null) {
			instance = new MainThreadExecutor();
		}
		return instance;
	}

	@Override
	public void execute(Runnable command) {
		handler.post(command);
	}
}
