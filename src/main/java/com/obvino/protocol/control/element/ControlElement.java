package com.obvino.protocol.control.element;

/**
 * A positioned, hit-testable element; hitTest answers false whenever there is no non-empty href.
 */
public interface ControlElement {

    /**
     * 点命中判断
     *
     * @param x x坐标
     * @param y y坐标
     * @return 点命中：true 点未命中：false
     */
    boolean hitTest(int x, int y);

    /**
     * 获取对齐方式
     *
     * @return 对齐方式
     */
    int getAlign();

    /**
     * 设置X
     *
     * @param x X坐标
     */
    void setX(int x);

    /**
     * 获取Href
     */
    String getHref();


    /**
     * 获取X
     */
    int getX();
}
