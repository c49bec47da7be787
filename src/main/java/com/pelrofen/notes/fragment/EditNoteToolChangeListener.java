/*
 * Keeps the tool buttons in step with the editing mode: the old mode's button is deselected and
 * the new mode's button is selected. Modes 0 to 3 map to pencil, photo, font and erase; any other
 * value changes nothing. When a toolbar panel exists, it is unlocked for pencil and erase and
 * locked for photo and font.
 */
package com.pelrofen.notes.fragment;

import com.hosecar.trainsimulate.R;
import com.pelrofen.note.engine.element.ModeListener;

class EditNoteToolChangeListener implements ModeListener {
    final EditNoteFragment fragment;

    EditNoteToolChangeListener(final EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onModeChanged(final int oldMode, final int newMode) {
        // Without a root view there are no buttons to look up, so mode changes are ignored.
        if (fragment.rootView == null) {
            return;
        }
        // Deselecting comes first, so a change to the same mode, such as 2 to 2, still ends with
        // that button selected.
        switch (oldMode) {
            case 0:
                fragment.rootView.findViewById(R.id.imageView_pencil).setSelected(false);
                break;
            case 1:
                fragment.rootView.findViewById(R.id.imageView_photo).setSelected(false);
                break;
            case 2:
                fragment.rootView.findViewById(R.id.imageView_font).setSelected(false);
                break;
            case 3:
                fragment.rootView.findViewById(R.id.imageView_erase).setSelected(false);
                break;
            default:
                break;
        }
        switch (newMode) {
            case 0:
                fragment.rootView.findViewById(R.id.imageView_pencil).setSelected(true);
                if (fragment.toolbarPanel != null) {
                    fragment.toolbarPanel.unlock();
                }
                break;
            case 1:
                fragment.rootView.findViewById(R.id.imageView_photo).setSelected(true);
                if (fragment.toolbarPanel != null) {
                    fragment.toolbarPanel.lock();
                }
                break;
            case 2:
                fragment.rootView.findViewById(R.id.imageView_font).setSelected(true);
                if (fragment.toolbarPanel != null) {
                    fragment.toolbarPanel.lock();
                }
                break;
            case 3:
                fragment.rootView.findViewById(R.id.imageView_erase).setSelected(true);
                if (fragment.toolbarPanel != null) {
                    fragment.toolbarPanel.unlock();
                }
                break;
            default:
                break;
        }
    }
}
