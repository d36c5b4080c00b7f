package com.evrotia.view;

import android.view.View;

import com.evrotia.animation.ViewTransformAnimation;

/**
 * Reads and sets a view's translation and scale: through the View properties, or through
 * ViewTransformAnimation on platforms without them.
 */
public final class ViewHelper {
    private ViewHelper() {
    }

    public static float getTranslationX(View view) {
        return ViewTransformAnimation.useLegacyApi ? ViewTransformAnimation.getFor(view).getTranslationX() : view.getTranslationX();
    }

    public static void setTranslationX(View view, float value) {
        if (ViewTransformAnimation.useLegacyApi) ViewTransformAnimation.getFor(view).setTranslationX(value);
        else view.setTranslationX(value);
    }

    public static float getTranslationY(View view) {
        return ViewTransformAnimation.useLegacyApi ? ViewTransformAnimation.getFor(view).getTranslationY() : view.getTranslationY();
    }

    public static void setTranslationY(View view, float value) {
        if (ViewTransformAnimation.useLegacyApi) ViewTransformAnimation.getFor(view).setTranslationY(value);
        else view.setTranslationY(value);
    }

    public static float getScaleX(View view) {
        return ViewTransformAnimation.useLegacyApi ? ViewTransformAnimation.getFor(view).getScaleX() : view.getScaleX();
    }

    public static void setScaleX(View view, float value) {
        if (ViewTransformAnimation.useLegacyApi) ViewTransformAnimation.getFor(view).setScaleX(value);
        else view.setScaleX(value);
    }

    public static float getScaleY(View view) {
        return ViewTransformAnimation.useLegacyApi ? ViewTransformAnimation.getFor(view).getScaleY() : view.getScaleY();
    }

    public static void setScaleY(View view, float value) {
        if (ViewTransformAnimation.useLegacyApi) ViewTransformAnimation.getFor(view).setScaleY(value);
        else view.setScaleY(value);
    }
}
