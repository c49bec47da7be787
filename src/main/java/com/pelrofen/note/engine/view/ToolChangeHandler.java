/*
 * Switches the draw view and text input between the text tool and the other tools. Entering TEXT
 * enables input, reloads and selects a text element, and shows the text input sized to that
 * element's mapped bounds and filled with its text. Leaving TEXT disables input, reloads,
 * deselects and hides the text input. On a real change the draw view is then redrawn without ink;
 * choosing the same tool again does nothing.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.TextElement;

/**
 * @Description: Handles switching into and out of the text tool
 */
class ToolChangeHandler implements ToolChangeListener {

    final MotoDrawViewGroup group;
    private final MotoDrawView view;

    ToolChangeHandler(MotoDrawViewGroup group, MotoDrawView view) {
        this.group = group;
        this.view = view;
    }

    @Override
    public void onToolChanged(ToolType oldTool, ToolType newTool) {
        // Apply new views/state based on target tool:
        if (!newTool.equals(oldTool)) {
            // Only TEXT needs setup; any other new tool goes straight to the cleanup step.
            switch (newTool) {
                case TEXT:
                    view.setInputEnabled(true);
                    TextElement textElement = view.reload();

                    view.selectElement(textElement);

                    group.textInput.setVisibility(View.VISIBLE);
                    // While editing, links in the text input do not react to taps; leaving TEXT
                    // turns this back on.
                    group.textInput.setLinksClickable(false);

                    ViewGroup.LayoutParams layoutParams = group.textInput.getLayoutParams();
                    Matrix m = MatrixManager.getInstance().getMatrix();
                    // mapRadius scales the element's width and height by the matrix, so 200 x 50
                    // at scale 1.5 becomes 300 x 75 pixels.
                    layoutParams.width = (int) m.mapRadius(textElement.getRectF().width());
                    layoutParams.height = (int) m.mapRadius(textElement.getRectF().height());
                    // requestLayout is needed because the LayoutParams object was changed in place
                    // and would not otherwise be applied.
                    group.textInput.requestLayout();

                    // The group's own params are pinned to its current measured size.
                    layoutParams = group.getLayoutParams();
                    layoutParams.width = group.getMeasuredWidth();
                    layoutParams.height = group.getMeasuredHeight();

                    // A null text leaves whatever the input already holds.
                    if (textElement.getText2() != null) {
                        group.textInput.setText(textElement.getText2());
                    }
                    break;
            }

            // Tear down views/apply cleanup as needed
            if (oldTool != null) {
                // Cleanup runs after setup and depends only on the old tool. Entering TEXT runs
                // just the setup, leaving TEXT runs just the cleanup, and a null old tool skips
                // cleanup.
                switch (oldTool) {
                    case TEXT:
                        NoteUtils.logInfo("MotoDrawViewGroup", "oldTool:" + oldTool + " newTool:" + newTool);
                        view.setInputEnabled(false);
                        // The element reloaded here is only logged.
                        TextElement textElement = view.reload();

                        view.deselect2();

                        group.textInput.setVisibility(View.GONE);
                        group.textInput.setLinksClickable(true);
                        NoteUtils.logInfo("MotoDrawViewGroup", "textElement:" + textElement);
                        break;
                }
            }

            // Runs on every real tool change, including changes between two tools that are not
            // text.
            group.drawView.forceRedrawWithoutInk();
        }

    }
}
