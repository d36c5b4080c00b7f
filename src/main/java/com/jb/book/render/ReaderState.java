/*
 * Holds the renderer's position and layout state. The constructor seeds those fields with negative
 * values, and setTheme attaches a theme wrapper.
 */
package com.jb.book.render;

/**
 * 阅读器状态数据类
 * 保存渲染器的当前状态信息，包括页码、缩放、偏移等
 */
public class ReaderState {
    
    public int pageIndex;
    String title;
    int lineCount;
    public int startPage;
    float scale;
    int columnCount;
    int offsetX;
    int offsetY;
    HistoryList renderTheme = null;
    
    public ReaderState() {
        this.pageIndex = -1;
        this.startPage = -2;
        this.scale = -1.0f;
        this.columnCount = -1;
        this.offsetX = -1;
        this.offsetY = -1;
    }
    
    /**
     * Each call builds a new HistoryList and replaces any wrapper stored earlier.
     */
    public void setTheme(ReaderControl theme) {
        this.renderTheme = new HistoryList(theme);
    }
}
