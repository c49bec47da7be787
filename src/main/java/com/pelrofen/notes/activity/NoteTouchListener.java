/*
 * Consumes touches on the note container while any toolbar popup is showing, so the note beneath
 * ignores them; findShowingPopup returns a negative index when no popup is shown.
 */
package com.pelrofen.notes.activity;

import android.view.MotionEvent;
import android.view.View;

class NoteTouchListener implements View.OnTouchListener {
    final NoteActivity activity;

    NoteTouchListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        int popupIndex = activity.popupController.findShowingPopup();
        return popupIndex >= 0;
    }
}
