package com.obvino.util;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Small view animations of the store's lists.
 */
public class AnimationUtil {

    /** Puts bitmap into view and fades it in. */
    public static void showBitmap(ImageView view, Bitmap bitmap) {
        if (view == null) {
            return;
        }
        view.setImageBitmap(bitmap);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        view.startAnimation(fadeIn);
    }
}
