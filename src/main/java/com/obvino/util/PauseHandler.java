package com.obvino.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler for work posted while a screen is in front; pause() drops what is still
 * pending when a screen goes to the background.
 */
public class PauseHandler extends Handler {
    private static PauseHandler instance;

    private PauseHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized PauseHandler getInstance() {
        if (instance == null) {
            instance = new PauseHandler();
        }
        return instance;
    }

    public void pause() {
        removeCallbacksAndMessages(null);
    }
}
