package com.jb.book.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.jb.text.reader.model.Section;

/**
 * 页面渲染器接口
 * 定义电子书渲染引擎的核心功能契约
 */
public interface PageRenderer {
    
    /**
     * 设置渲染页面大小
     * @param width 页面宽度
     * @param height 页面高度
     */
    void setSize(int width, int height);
    
    /**
     * 设置样式
     * @param startPos 起始位置
     * @param length 长度
     * @param bgColor 背景颜色
     * @param font 字体名称
     * @param fontSize 字体大小
     * @param fontStyle 字体样式
     */
    void setStyle(int startPos, int length, int bgColor, String font, float fontSize, int fontStyle);
    
    /**
     * 发送渲染命令
     * @param command 命令类型
     * @param startPos 起始位置
     * @param args 可变参数
     */
    void sendMessage(int command, int startPos, Object... args);
    
    /**
     * 添加书签
     * @param startPos 起始位置
     * @param length 长度
     * @param bg 背景色
     * @param note 书签备注
     * @param focusX 焦点X
     * @param focusY 焦点Y
     * @return 书签ID
     */
    long addBookmark(int startPos, int length, int bg, String note, float focusX, int focusY);
    
    /**
     * 获取指定页的渲染结果
     * @param pageIndex 页码
     * @return 渲染段落对象
     */
    Section getPage(int pageIndex);
    
    /**
     * 获取指定索引的位图
     * @param index 索引
     * @return 位图对象
     */
    Bitmap getPageBitmap(int index);
    
    /**
     * 获取指定页的文本内容
     * @param pageIndex 页码
     * @return 页面文本
     */
    String getPageText(int pageIndex);
    
    /**
     * 关闭渲染器
     */
    void close();
    
    /**
     * 检查渲染器是否就绪
     * @return true=就绪，false=未就绪
     */
    boolean isReady();
    
    /**
     * 刷新渲染
     */
    void refresh();
    
    /**
     * 获取上下文
     * @return 上下文对象
     */
    Context getContext();
}
