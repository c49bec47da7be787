package com.pelrofen.note.engine.view;

/**
 * Scroll callback; len is a distance in float, type is passed through unchanged.
 */
public interface ScrollListener {

    /**
     * 滚动改变监听器
     * @param type 滚动类型
     * @param len 滚动距离
     */
    public void scrollBy(int type,float len);
}
