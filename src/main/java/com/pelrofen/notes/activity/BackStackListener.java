/*
 * Reacts to fragment back-stack changes on NoteActivity: once no fragment tagged EditNoteFragment
 * remains, it closes any showing popup and returns the activity to view mode.
 */
package com.pelrofen.notes.activity;

import android.support.v4.app.FragmentManager;

class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    final NoteActivity activity;

    BackStackListener(NoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        if (activity.getSupportFragmentManager().findFragmentByTag("EditNoteFragment") == null) {
            // A negative index means no popup is showing.
            if (activity.popupController.findShowingPopup() >= 0) {
                activity.popupController.hideActivePopup();
            }
            activity.switchToViewMode();
        }
    }
}
