package com.evrotia.animation.params;

/**
 * Opening-animation settings that a slide menu view may be built with; its callers pass it
 * through unread.
 */
public class AnimationParams {
}
