/*
 * Callback contract with two no-argument hooks, onStart and onStop.
 */
package com.cs.statistic;

/**
 * 数据回调监听器
 */
public interface StatisticsListener {

    public void onStart();

    public void onStop();
}
