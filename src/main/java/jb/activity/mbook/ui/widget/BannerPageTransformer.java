package jb.activity.mbook.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Banner pages beside the centre page are drawn a little smaller.
 */
public class BannerPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the centre page and -1 / 1 for its neighbours.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
