package com.evrotia.animation.view;

/**
 * Screen animations ask their host whether it may move now.
 */
public class AnimationHelper {

    public interface AnimationListener {
        boolean isScrollEnabled();
    }
}
