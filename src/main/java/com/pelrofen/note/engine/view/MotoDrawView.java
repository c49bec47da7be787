/*
 * Switches between a text, an ink and an eraser tool. Each switch puts the view in EDIT state,
 * sets the element creator's mode and turns the page list's text mode on only for text. It then
 * tells modeListener the old and new tool before updating currentMode. updateSize fits the page to
 * a new view width.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.PageDrawList;
import com.pelrofen.note.engine.element.PenTool;
import com.pelrofen.note.engine.element.TextElement;

public class MotoDrawView extends DrawView {
    private ToolType currentMode;
    private ToolChangeListener modeListener;

    public MotoDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModeListener(ToolChangeListener listener) {
        modeListener = listener;
    }

    /**
     * elementList must be a PageDrawList here.
     */
    public TextElement reload() {
        PageDrawList drawList = (PageDrawList) elementList;
        return drawList.getRootTextBox();
    }

    /**
     * Selects the text tool, creator mode 2; currentMode is null on the first switch.
     */
    public void initInkCanvas() {
        setEditMode(DrawState.EDIT);
        elementCreator.setMode(2);
        setInputEnabled(true);
        if (modeListener != null) {
            modeListener.onToolChanged(currentMode, ToolType.TEXT);
        }
        currentMode = ToolType.TEXT;
    }

    public PenTool getFitScale() {
        setEditMode(DrawState.EDIT);
        setInputEnabled(false);
        if (modeListener != null) {
            modeListener.onToolChanged(currentMode, ToolType.INK);
        }
        currentMode = ToolType.INK;
        // The result of mode 0 is cast to PenTool, so that mode must yield a pen tool.
        return (PenTool) elementCreator.setMode(0);
    }

    public void switchToEraser() {
        setEditMode(DrawState.EDIT);
        elementCreator.setMode(3);
        setInputEnabled(false);
        if (modeListener != null) {
            modeListener.onToolChanged(currentMode, ToolType.ERASER);
        }
        currentMode = ToolType.ERASER;
    }

    /** The view's new size: the bitmaps follow it, and the page is scaled to its width. */
    public void updateSize(int width, int height) {
        resizeBitmaps(width, height);
        if (elementList != null) {
            Page page = elementList.getNoteCanvas();
            // Example: view width 1080 on a page 1440 wide gives zoom 0.75.
            page.setZoomApplied((float) width / page.getWidth());
            fitToScreen();
        }
    }

    public void setInputEnabled(boolean enabled) {
        // Does nothing until a list is loaded.
        if (elementList != null) {
            ((PageDrawList) elementList).setTextMode(enabled);
            forceRedrawWithoutInk();
        }
    }
}
