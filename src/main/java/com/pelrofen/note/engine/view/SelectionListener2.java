/*
 * Keeps the board's select view and tool mode in step with element selection. Selecting puts text
 * elements in tool mode 2 and other elements in mode 1 with editing off, then shows the element in
 * the select view. Deselecting reverts the tool mode only for pictures, hides the select view and
 * asks for a new frame.
 */
package com.pelrofen.note.engine.view;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.PictureElement;
import com.pelrofen.note.engine.element.TextElement;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class SelectionListener2 implements SelectionListener {

    final GLDrawBoard that;

    SelectionListener2(GLDrawBoard ctx) {
        this.that = ctx;
    }

    @Override
    public void onHide() {
        // onHide clears the selection and turns editing off without hiding the view or changing
        // the tool mode.
        that.selectView.clearSelection();
        that.selectView.setEditable(false);
    }

    @Override
    public void onVisibilityChanged(boolean selected, DrawElement element) {
        if (selected) {
            NoteUtils.logInfo("GLDrawBoard", "mSelectView visible:" + element);
            AnalyticsHelper.trackEvent(that.getContext(), "EditNoteFragment", "Check Action",
                    "EditNoteFragment Long Press Select Element", 0L);
            ActionCodeRecorder.record(3347);
            // Text elements keep the select view's current editable flag; only other element types
            // force it off.
            if (element instanceof TextElement) {
                that.drawView.tool.setMode(2);
            } else {
                that.selectView.setEditable(false);
                that.drawView.tool.setMode(1);
            }
            that.selectView.selectElement(element);
            that.selectView.refresh();
        } else {
            if (element instanceof PictureElement) {
                that.drawView.tool.revertMode();
            }
            NoteUtils.logInfo("GLDrawBoard", "deselect:" + element);
            that.selectView.hide();
            // A new frame removes leftover selection drawing.
            that.drawView.requestRender();
        }
    }
}
