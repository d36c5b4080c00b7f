/*
 * Shows a night-mode shade by adding a full-screen view as its own window and removing it again.
 * refreshOverlay and updateOverlay read the stored night-mode switch from PreferenceUtils, adding
 * the view when it is on and removing it when off. The same View instance is needed for a remove
 * to find the window that an earlier add created.
 */
package jb.activity.mbook.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

public class OverlayUtils {
    public static boolean isNightMode(Context context) {
        return PreferenceUtils.isNightModeSwitchOn(context);
    }

    /** 添加全屏遮罩 */
    public static void addOverlay(Context context, View shelterView)
    {
        if (context == null)
            return;

    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The window fills the parent, takes neither focus nor touches so input passes to the
        // screen beneath, and is translucent so the view's own alpha shows through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN,
                PixelFormat.TRANSLUCENT);

        // WindowManager throws if this view is already attached, so an attached view is left as is.
        if (shelterView.getParent() == null)
            windowManager.addView(shelterView, params);
    }

    public static void removeOverlay(Context context, View shelterView) {
        try {
            if (context == null || shelterView == null)
                return;

            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // Removing a view that isn't attached makes the window manager throw; that is caught
            // and logged, so a second remove only logs.
            windowManager.removeViewImmediate(shelterView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void updateOverlay(Context context, View overlay, boolean isNightMode) {
        if (context == null || overlay == null)
            return;

        // The decision comes from the stored switch, as in refreshOverlay.
        if (PreferenceUtils.isNightModeSwitchOn(context)) {
            addOverlay(context, overlay);
        } else {
            removeOverlay(context, overlay);
        }
    }

    public static void refreshOverlay(Context context, View overlay) {
        if (context == null || overlay == null)
            return;

        if (PreferenceUtils.isNightModeSwitchOn(context)) {
            addOverlay(context, overlay);
        } else {
            removeOverlay(context, overlay);
        }
    }
}
