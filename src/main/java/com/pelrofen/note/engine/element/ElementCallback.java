/*
 * Single callback receiving a page, x, y and a flag, returning a boolean.
 */
package com.pelrofen.note.engine.element;

import com.pelrofen.note.engine.document.Page;

/**
 * 元素的回调
 */
public interface ElementCallback {
    boolean onElementHit(Page page, int x, int y, boolean flag);
}
