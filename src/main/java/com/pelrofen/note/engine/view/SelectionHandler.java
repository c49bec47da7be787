/*
 * Keeps the selection overlay and text elements in step with selection changes. When an element
 * that is not text becomes visible, its bounds are mapped through the shared matrix to place,
 * rotate and bind the selection view, which is then shown. Text elements get no overlay; instead,
 * when one is hidden, the text input's current layout is written into it with the inverse of the
 * shared scale. Hiding the selection unblocks touch on the draw view.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.Layout;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.PictureElement;
import com.pelrofen.note.engine.element.TextElement;

/**
 * Handles selection state changes
 */
class SelectionHandler implements SelectionListener {

    final MotoDrawViewGroup group;

    SelectionHandler(MotoDrawViewGroup group) {
        this.group = group;
    }

    @Override
    public void onVisibilityChanged(boolean visible, DrawElement element) {
        if (visible) {
            if (!(element instanceof TextElement)) {
                NoteUtils.logInfo("MotoDrawViewGroup", "mSelectView visible");
                RectF rectF = element.getRectF();
                Matrix matrix = MatrixManager.getInstance().getMatrix();
                // getMatrix hands back a copy, so mapping leaves the manager's matrix unchanged;
                // mapRect overwrites rectF in place with the mapped bounds.
                matrix.mapRect(rectF);
                group.selectView.setRect(rectF);
                // The rotation pivots on the mapped rectangle's centre, so it has to follow
                // mapRect.
                group.selectView.setRotationAround(element.getRotation(), rectF.centerX(), rectF.centerY());
                NoteUtils.logInfo("MotoDrawViewGroup", "bindDrawElement:" + element);
                group.selectView.selectElement(element);

                if (element instanceof PictureElement) {
                    // Pictures are forced into select mode 0; other elements keep the view's
                    // current mode.
                    group.selectView.setSelectMode(0);
                }

                group.selectView.show();
            }
        }

        else {
            // For an element that is not text, hiding only logs; the text branch below stores the
            // edited layout.
            NoteUtils.logInfo("MotoDrawViewGroup", "mSelectView gone");
            if (element instanceof TextElement) {
                Layout layout = group.textInput.getLayout();
                MatrixManager matrixManager = MatrixManager.getInstance();
                // A shared scale of 2.0 gives an inverse scale of 0.5.
                float inverseScale = 1 / matrixManager.getScaleValue();
                NoteUtils.logInfo("MotoDrawViewGroup", "TextParam scaleValue:" + inverseScale);
                // If the text input has no layout or paint yet, the element keeps its previous
                // layout.
                if (layout != null && layout.getPaint() != null) {
                    TextElement textElement = (TextElement) element;
                    textElement.setLayout(layout, inverseScale);
                }
            }
        }
    }

    @Override
    public void onHide() {
        group.drawView.unblockTouch();
    }
}
