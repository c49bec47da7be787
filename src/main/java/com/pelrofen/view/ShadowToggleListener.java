package com.pelrofen.view;

import android.view.View;

import com.pelrofen.note.engine.NoteUtils;

/**
 * Turns the text shadow on or off: the inverted text colour, no offset, a blur of a sixth of the
 * text size.
 */
class ShadowToggleListener implements View.OnClickListener {
    final CustomTextControl control;

    ShadowToggleListener(CustomTextControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View view) {
        // The control's selected state is the only record of whether the shadow is on.
        boolean selected = !control.shadowControl.isSelected();
        control.shadowControl.setSelected(selected);
        if (control.listener != null) {
            // The blur follows the current text size: a size of 24 gives a blur of 4.
            control.listener.setShadow(selected, NoteUtils.invertColor(control.textColor), 0, 0, control.textSize / 6);
        }
    }
}
