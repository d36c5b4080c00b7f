/*
 * Extends WebView only to report scrolling: after the normal WebView handling, each
 * onScrollChanged call notifies the registered ScrollListener, which receives no offsets, only the
 * fact that a scroll happened.
 */
package jb.activity.mbook.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MWebView extends WebView {

    private ScrollListener scrollListener;

    public MWebView(Context context) {
        super(context);
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null)
            scrollListener.onScrolled();
    }

    /**
     * Only one listener is kept; passing null stops the notifications.
     */
    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public interface ScrollListener {
        void onScrolled();
    }

}
