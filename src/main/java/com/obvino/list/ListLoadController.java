/*
 * Drives which of five views a paged list shows: loading, failure, empty, content, and a footer
 * whose state is an int from 0 to 3. Subclasses supply loadData and getItemCount and call the show
 * methods as results arrive; each show method branches on whether getItemCount is 0, toggling the
 * full-screen views when empty and the footer when items exist. Retry clicks from the footer or
 * the failure view both reach onRequestClick, which calls loadData again. Every view is optional,
 * and a null one is skipped.
 */
package com.obvino.list;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.obvino.http.ResultCallback;
import com.obvino.view.ListViewBottom;
import com.obvino.view.NetFailShowView;

/**
 * 列表加载控制器
 * 负责控制列表加载时显示页面页尾加载中，加载失败，加载更多等情况的处理
 *
 */
abstract public class ListLoadController implements RetryClickListener, ResultCallback {
    /**
     * 异步处理的handler
     */
    protected Handler handler = new Handler();

    /**
     * 分页的page number
     */
    protected int pageNumber = 1;

    /**
     * 分页的page account
     */
    protected int pageThreshold = 1;

    /**
     * 数据的数量
     */
    protected int itemCount = 0;

    /**
     * 无数据时显示View
     */
    protected View emptyView = null;

    /**
     * 页尾
     */
    protected FooterStateListener footerView = null;

    /**
     * 网络错误时显示的view
     */
    protected View failView = null;

    /**
     * 初始化加载显示的View
     */
    protected View loadingView = null;

    /**
     * 正常显示数据的view
     */
    protected View contentView = null;

    boolean autoLoadEnabled = true;

    /**
     * 列表加载控制器构造函数
     */
    public ListLoadController() {
    }

    /**
     * 绑定viewss
     */
    public void bindViews(View loadingView, FooterStateListener footerView, View failView, View emptyView, View contentView) {
        this.emptyView = emptyView;
        this.footerView = footerView;
        this.failView = failView;
        this.loadingView = loadingView;
        this.contentView = contentView;
        // Only footers of type ListViewBottom and failure views of type NetFailShowView get click
        // handlers; other types are stored but offer no retry.
        if (footerView instanceof ListViewBottom) {
            ((ListViewBottom) footerView).setOnClickReuqest(this); // 用于点击加载
        }

        if (this.failView instanceof NetFailShowView) {
            ((NetFailShowView) this.failView).setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener() {
                @Override
                public void tryAgainClickListener(View v) {
                    onRequestClick(v);
                }
            });
        }
    }

    /**
     * 加载数据
     */
    abstract public void loadData();

    /**
     * 获取内部数据的数量
     */
    abstract public int getItemCount();

    /**
     * 点击页尾重新加载请求
     */
    @Override
    public void onRequestClick(View v) {
        // Both retry paths set up in bindViews end here, so overriding this changes footer and
        // failure-view retries alike.
        loadData();
    }

    /**
     * 数据量为0时自动加载数据。
     *
     */
    public void refreshIfEmpty() {
        // Loads only when no items are held; with items present it does nothing.
        if (getItemCount() == 0)
            loadData();
    }

    /**
     * 显示列表的常规页面显示
     * 初始状态和正常显示状态的控制
     */
    protected void showContent() {
        // An empty list here shows the loading view; the empty view appears only through
        // showNoMoreData.
        if (getItemCount() == 0) {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (footerView != null)
                footerView.setFooterState(0);
            if (failView != null)
                failView.setVisibility(View.GONE);
            if (loadingView != null)
                loadingView.setVisibility(View.VISIBLE);
            if (contentView != null)
                contentView.setVisibility(View.GONE);
        } else {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (footerView != null) {
                // itemCount and pageThreshold are fields the subclass maintains, separate from
                // getItemCount; with the defaults 0 and 1 the footer shows state 1, loading. Once
                // itemCount reaches pageThreshold the footer is hidden and, when content is a
                // ListView, removed and set to null, so every later show call leaves the footer
                // alone.
                if (itemCount < pageThreshold)
                    footerView.setFooterState(1);
                else {
                    footerView.setFooterState(0);
                    if (contentView instanceof ListView) {
                        // 移除页尾
                        ((ListView) contentView).removeFooterView((View) footerView);
                        footerView = null;
                    }
                }
            }
            if (failView != null)
                failView.setVisibility(View.GONE);
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            if (contentView != null)
                contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示网络错误常规页面显示
     */
    protected void showNetFail() {
        // With no items the failure view fills the screen and its retry button calls loadData;
        // with items the list stays and the footer shows state 2.
        if (getItemCount() == 0) {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (footerView != null)
                footerView.setFooterState(0);
            if (failView != null)
                failView.setVisibility(View.VISIBLE);
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            if (contentView != null)
                contentView.setVisibility(View.GONE);
        } else {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (footerView != null) {
                // The same threshold test as showContent decides whether the footer offers a retry
                // (2) or hides (0).
                if (itemCount < pageThreshold)
                    footerView.setFooterState(2);
                else
                    footerView.setFooterState(0);
            }
            if (failView != null)
                failView.setVisibility(View.GONE);
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            if (contentView != null)
                contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载失败的错误状态显示,根据数据量添加不同的显示状态的代码
     */
    protected void showLoadError() {
        // Unlike showNetFail, an empty list here shows the loading view, not the failure view, so
        // no full-screen retry is offered.
        if (getItemCount() == 0) {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (footerView != null)
                footerView.setFooterState(0);
            if (failView != null)
                failView.setVisibility(View.GONE);
            if (loadingView != null)
                loadingView.setVisibility(View.VISIBLE);
            if (contentView != null)
                contentView.setVisibility(View.GONE);
        } else {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (footerView != null) {
                if (itemCount < pageThreshold)
                    footerView.setFooterState(2);
                else
                    footerView.setFooterState(0);
            }
            if (failView != null)
                failView.setVisibility(View.GONE);
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            if (contentView != null)
                contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示常规的已经没有更多数据的显示，数据为空或者数据为数的状态不同
     */
    protected void showNoMoreData() {
        // Only this method shows the empty view, and only when getItemCount is 0; with items the
        // footer switches to state 3.
        if (getItemCount() == 0) {
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
            if (footerView != null)
                footerView.setFooterState(0);
            if (failView != null)
                failView.setVisibility(View.GONE);
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            if (contentView != null)
                contentView.setVisibility(View.GONE);
        } else {
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (footerView != null)
                footerView.setFooterState(3);
            if (failView != null)
                failView.setVisibility(View.GONE);
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            if (contentView != null)
                contentView.setVisibility(View.VISIBLE);
        }
    }

}
