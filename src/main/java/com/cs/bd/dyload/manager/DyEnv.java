package com.cs.bd.dyload.manager;

import android.content.Context;

/**
 * The plugin loader's environment.
 */
public class DyEnv {

    private static final DyEnv INSTANCE = new DyEnv();

    private Context context;

    public static DyEnv getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Plugins load one after another. */
    public int getThreadCount() {
        return 1;
    }
}
