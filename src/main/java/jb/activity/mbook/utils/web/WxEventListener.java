package jb.activity.mbook.utils.web;

import android.content.Context;

/**
 * The app's runtime for the web cache engine: it only holds the application context.
 */
public class WxEventListener {

    private final Context context;

    public WxEventListener(Context context) {
        this.context = context.getApplicationContext();
    }
}
