/*
 * Keeps the edit screen in step with the page viewport. Scale changes move the toolbar preview and
 * switch the enter icons between "next page" and plain enter. Toggling resizes the text editor's
 * text. A reset moves to the next page, adding one if the current page is the last.
 */
package com.pelrofen.notes.fragment;

import com.hosecar.trainsimulate.R;
import com.pelrofen.note.engine.view.TextEditor;
import com.pelrofen.note.engine.view.ViewportListener;

class EditNotePageListener implements ViewportListener {
    final EditNoteFragment fragment;

    EditNotePageListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(int pageIndex, int x, int y) {
    }

    @Override
    public void onScaleChanged(float scale, boolean reachEdge) {
        // The toolbar panel and lineEnterView may be absent, so each is checked for null.
        // nextLineView is used directly.
        if (fragment.toolbarPanel != null) {
            fragment.toolbarPanel.shiftPreview(scale);
        }
        // At the edge, both enter icons show the next-page image. Otherwise they go back to the
        // plain enter image.
        if (reachEdge) {
            if (fragment.lineEnterView != null) {
                fragment.lineEnterView.setImageResource(R.drawable.ic_enter_nextpage);
            }
            fragment.nextLineView.setImageResource(R.drawable.ic_enter_nextpage);
            return;
        }
        if (fragment.lineEnterView != null) {
            fragment.lineEnterView.setImageResource(R.drawable.ic_enter);
        }
        fragment.nextLineView.setImageResource(R.drawable.ic_enter);
    }

    @Override
    public void onToggled(boolean toggled, float scale) {
        if (fragment.toolbarPanel != null) {
            if (toggled) {
                fragment.toolbarPanel.scalePreview(scale);
            } else {
                fragment.toolbarPanel.scalePreview(0.0f);
            }
        }
        TextEditor textEditor = (TextEditor) fragment.drawView.findViewById(R.id.textEditor);
        if (toggled) {
            // The text size is two thirds of the scale, cut down to an int. For example, scale 30
            // gives 20 and scale 10 gives 6.67, which becomes 6.
            textEditor.getControl().setSize((int) ((((float) 2) * scale) / 3.0f));
        } else {
            // When untoggled, the size goes back to the fixed maximum from the dimension
            // resources, not to a value derived from scale.
            textEditor.getControl().setSize(fragment.activity.getResources().getDimensionPixelSize(R.dimen.texteditor_max_textsize));
        }
    }

    @Override
    public void onReset() {
        // Nothing happens while the fragment is busy, so a reset during other work neither adds
        // nor switches pages.
        if (!fragment.busy) {
            int currentPage = fragment.noteEngine.getCurrentPageIndex();
            // Example: with 3 pages at index 1 it switches to 2. At index 2 it first appends an
            // empty page, so index 3 exists, and then switches to it.
            if (currentPage < fragment.noteEngine.getPageCount() - 1) {
                fragment.switchPage(currentPage + 1);
            } else {
                fragment.addEmptyPage();
                fragment.switchPage(currentPage + 1);
            }
            // After the move the icons go back to plain enter, since the new page starts away from
            // the edge.
            if (fragment.lineEnterView != null) {
                fragment.lineEnterView.setImageResource(R.drawable.ic_enter);
            }
            fragment.nextLineView.setImageResource(R.drawable.ic_enter);
        }
    }
}
