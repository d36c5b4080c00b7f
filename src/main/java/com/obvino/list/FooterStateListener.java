package com.obvino.list;

/**
 * 定义页面底部应该实现的接口
 * 以便对页面底部的加载过程和状态进行控制
 *
 */
public interface FooterStateListener {
    /**
     * 设置页脚状态
     * 0 隐藏，1 加载中，2 加载失败，3 没有更多数据
     *
     * @param state 页脚状态
     */
    public void setFooterState(int state);
}
