package jb.activity.mbook.bar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets an activity's status bar colour and whether its icons and text are dark:
 * {@code StatusBarBuilder.with(activity).statusBarColor(R.color.x).darkFont(true).init()}.
 */
public class StatusBarBuilder {
    private final Activity activity;
    private final BarParams params = new BarParams();

    private StatusBarBuilder(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarBuilder with(Activity activity) {
        return new StatusBarBuilder(activity);
    }

    /** The colour as a resource id. */
    public StatusBarBuilder statusBarColor(int colorRes) {
        params.statusBarColor = activity.getResources().getColor(colorRes);
        return this;
    }

    public StatusBarBuilder darkFont(boolean dark) {
        params.darkFont = dark;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(params.statusBarColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int vis = decor.getSystemUiVisibility();
            if (params.darkFont) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(vis);
        }
    }
}
