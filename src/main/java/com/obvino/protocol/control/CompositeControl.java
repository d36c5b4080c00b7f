package com.obvino.protocol.control;

import com.obvino.protocol.control.element.ImageControl;

/**
 * Exposes image children by index; the implementations here always report one child and ignore the
 * index.
 */
public interface CompositeControl extends BaseControl {
    /**
     * 获取控件个数
     *
     * @return 控件个数
     */
    int getCount();

    /**
     * 获取对应索引的子控件
     *
     * @param index 索引
     * @return 对应索引的子控件
     */
    ImageControl getImage(int index);
}
