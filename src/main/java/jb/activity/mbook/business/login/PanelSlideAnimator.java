package jb.activity.mbook.business.login;

import android.view.View;
import android.view.animation.Interpolator;

import jb.activity.mbook.widget.supergridview.animation.TimedAnimation;

/**
 * Timed slide of the login panel's top and bottom-left views; the close buttons come back when a
 * slide ends. Subclasses capture where a slide starts and apply each frame.
 */
public abstract class PanelSlideAnimator extends TimedAnimation {
    private static final long DURATION = 300;

    protected final View topView;
    protected final View bottomLeftView;
    protected final View topLeftBtn;
    protected final View bottomLeftBtn;
    /** The share of the views' height a slide moves them by. */
    protected final double depthScrollPrecent;

    public PanelSlideAnimator(View topView, View bottomLeftView, View topLeftBtn, View bottomLeftBtn,
                              double depthScrollPrecent, Interpolator interpolator) {
        super(topView, DURATION, interpolator);
        this.topView = topView;
        this.bottomLeftView = bottomLeftView;
        this.topLeftBtn = topLeftBtn;
        this.bottomLeftBtn = bottomLeftBtn;
        this.depthScrollPrecent = depthScrollPrecent;
    }

    /** A slide still running is stopped where it is, so the next one starts from there. */
    public void captureStartState() {
        if (isRunning()) {
            stop();
        }
        elapsed = 0;
    }

    public void showCloseButtons() {
    }

    public void startAnimation() {
        start();
    }

    @Override
    public void finish() {
        super.finish();
        showCloseButtons();
    }
}
