package com.cs.bd.dyload.core.proxy.activity;

import android.app.Activity;
import android.content.ContextWrapper;

import com.cs.bd.dyload.core.DyContext;

import java.lang.ref.WeakReference;

/**
 * Plugin activity context built on the host DyContext. The activity is held only weakly.
 */
public class ActivityProxyContext extends ContextWrapper {
    private WeakReference<Activity> activityRef;

    public ActivityProxyContext(DyContext hostContext, Activity activity) {
        super(hostContext);
        this.activityRef = new WeakReference<Activity>(activity);
    }
}
