/*
 * Converts dp to pixels with the system display density, and caches the screen width in a static
 * field after the first lookup.
 */
package jb.activity.mbook.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.WindowManager;

public class DisplayUtils {
    public static float screenWidth;
    public static float screenHeight;

    /** dp 转 px */
    public static int dpToPx(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static float getScreenWidth(Context activity) {
        // Zero marks the width as not yet measured; once a width is stored, later calls return it
        // without asking the window manager.
        if (screenWidth != 0f)
            return screenWidth;

        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

        screenWidth = wm.getDefaultDisplay().getWidth();
        return screenWidth;
    }
}
