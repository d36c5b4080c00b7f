package jb.activity.mbook.utils.webview;

/**
 * What the JavaScript bridge may do to the screen that shows the page: the title bar and
 * script calls back into the page.
 */
public interface WebViewHost {

    void setTitleText(String text);

    void setTitleColor(String color);

    void setTitleVisible(int visible);

    void setTitleViewColor(String color);

    /** Runs a "javascript:..." call in the page. */
    void evaluateJs(String script);
}
