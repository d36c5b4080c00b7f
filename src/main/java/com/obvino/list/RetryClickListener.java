package com.obvino.list;

import android.view.View;

/**
 * 页脚重试连接。
 *
 */
public interface RetryClickListener {

    /**
     * 点击重试时调用
     *
     * @param requestView 被点击的view
     */
    public void onRequestClick(View requestView);
}
