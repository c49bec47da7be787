/*
 * Callback with one close action; ExitEditListener implements it.
 */
package com.pelrofen.note.engine.view;

public interface CloseListener {

    /**
     * 关闭监听器
     */
    public void close();
}
