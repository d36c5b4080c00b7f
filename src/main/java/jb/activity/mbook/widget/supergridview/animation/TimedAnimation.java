/*
 * Base for stepped animations that repost themselves on a view every 10 ms and turn elapsed time,
 * through an interpolator, into a progress value for applyProgress. start draws progress 0 and
 * schedules the first step at elapsed 10. run advances 10 ms per step until elapsed reaches
 * duration; then finish stops the callbacks, draws progress 1 and signals the listener.
 */
package jb.activity.mbook.widget.supergridview.animation;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * Dynamic動畫效果抽象類別
 *
 */
public abstract class TimedAnimation implements Runnable {
    public interface AnimationListener {

        public void onStart();

        public void onEnd();

        public void onCancel();
    }

    protected long duration;
    protected long elapsed = 0;
    protected Interpolator interpolator;
    private View view;
    protected boolean running = false;

    protected AnimationListener listener;

    public TimedAnimation(View view, long duration, Interpolator interpolator) {
        this.duration = duration;
        this.view = view;
        this.interpolator = interpolator;
    }

    /**
     * 開始動畫
     */
    public void start() {
        running = true;
        if (listener != null) {
            listener.onStart();
        }
        applyProgress(0f);
        // For example, with duration 100 later steps draw interpolated 0.1 through 0.9, and the
        // step at elapsed 100 calls finish.
        elapsed = 10;
        view.postDelayed(this, 10);
    }

    /**
     * 停止動畫
     */
    public void stop() {
        running = false;
        view.removeCallbacks(this);
        if (listener != null) {
            listener.onCancel();
        }
    }
    /**
     * 直接結束動畫
     */
    public void finish() {
        // Because stop runs first, a listener receives onCancel and then onEnd when an animation
        // completes.
        stop();
        view.removeCallbacks(this);
        applyProgress(1f);
        if (listener != null) {
            listener.onEnd();
        }
    }

    @Override
    public void run() {
        if (elapsed < duration) {
            applyProgress(interpolator.getInterpolation((float) elapsed / (float) duration));
            elapsed += 10;
            view.postDelayed(this, 10);
        } else {
            finish();
        }
    }

    protected abstract void applyProgress(float value);

    public boolean isRunning() {
        return running;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
