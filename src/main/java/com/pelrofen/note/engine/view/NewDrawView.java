/*
 * Creates text elements from the attached editor's layout and lets an optional touch interceptor
 * take events before normal dispatch.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.pelrofen.note.engine.action.CompositeAction;
import com.pelrofen.note.engine.element.TextElement;

public class NewDrawView extends DrawView {
    private View.OnTouchListener touchInterceptor;
    private TextEditor editor;

    public NewDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setEditor must have been called. The layout scale is 1 / view scale / notebook scale, e.g. 2
     * and 0.5 give 1; the element is added and recorded for undo.
     */
    TextElement reload() {
        TextElement element = (TextElement) elementCreator.getCurrentFactory().create(elementList);
        Layout layout = editor.buildDynamicLayout();
        float scale = elementList.getNoteCanvas().getNotebookScale();
        element.setLayout(layout, 1 / MatrixManager.getInstance().getScaleValue() / scale);
        elementList.addElement(element, false);
        historyManager.putAction(new CompositeAction(element));
        return element;
    }

    public void setEditor(TextEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // An interceptor returning true consumes the event.
        return (touchInterceptor != null && touchInterceptor.onTouch(this, event)) || super.dispatchTouchEvent(event);
    }
}
