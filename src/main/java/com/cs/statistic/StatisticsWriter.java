/*
 * Contract for recording statistics: a raw ContentValues insert into a table chosen by an int,
 * plus event, start, end and error records with name, screen, source and extra.
 */
package com.cs.statistic;

import android.content.ContentValues;

/**
 * 统计数据记录接口
 */
public interface StatisticsWriter {

    public void insertRecord(int table, ContentValues contentValues);

    public void recordEvent(String eventName, int screen, int source, String extra);

    public void recordStart(String eventName, int screen, int source, String extra);

    public void recordEnd(String eventName, int screen, int source, String extra);

    public void recordError(String eventName, int screen, int source, String extra);
}
