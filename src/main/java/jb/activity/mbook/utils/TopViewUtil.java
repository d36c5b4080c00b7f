package jb.activity.mbook.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Fits a screen's title bar to the status bar: when the activity draws under a translucent status
 * bar, the bar view gets the status bar's height as extra top padding (once).
 */
public class TopViewUtil {

    public static void setup(Activity activity, View topView) {
        if (activity == null || topView == null) {
            return;
        }
        int flags = activity.getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0
                || topView.getTag(jb.activity.mbook.R.id.topview_fitted) != null) {
            return;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        topView.setPadding(topView.getPaddingLeft(), topView.getPaddingTop() + height,
                topView.getPaddingRight(), topView.getPaddingBottom());
        topView.setTag(jb.activity.mbook.R.id.topview_fitted, Boolean.TRUE);
    }

    /** Over-scroll mode of a list and, when given, its row selector. */
    public static void setupListView(android.widget.AbsListView listView, int overScrollMode,
            android.graphics.drawable.Drawable selector) {
        listView.setOverScrollMode(overScrollMode);
        if (selector != null) {
            listView.setSelector(selector);
        }
    }
}
