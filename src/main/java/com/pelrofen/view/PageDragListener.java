/*
 * Implements the TransitionCallback for a list of note pages. A touch is mapped to the page under
 * it, a move is allowed only between two different valid positions, and each accepted move goes to
 * the fragment's movePage. The lookup uses the list's own pointToPosition when the list is an
 * AbsListView, and otherwise scans the children along x.
 */
package com.pelrofen.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.pelrofen.notes.fragment.EditNoteFragment;

/**
 * Moves the note's pages in the editor's page lists: a page dragged to a new place moves there
 * in the note.
 */
public class PageDragListener implements TransitionCallback {
    private final EditNoteFragment fragment;
    private final ViewGroup list;

    public PageDragListener(EditNoteFragment fragment, ViewGroup list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onItemMoved(int oldPosition, int newPosition) {
        fragment.movePage(oldPosition, newPosition);
    }

    @Override
    public boolean canMove(int oldPosition, int newPosition) {
        // Rejects the -1 that pointToPosition gives when no item is under the touch, and also
        // rejects a move onto the same place.
        return oldPosition >= 0 && newPosition >= 0 && oldPosition != newPosition;
    }

    @Override
    public int pointToPosition(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (list instanceof AbsListView) {
            return ((AbsListView) list).pointToPosition(x, y);
        }
        // Child edges are in content coordinates, so the scroll offset is added to the touch x.
        // For example, a touch at 30 with scrollX 200 is tested as 230. Only x is compared, so the
        // children are treated as one row.
        x += list.getScrollX();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                return i;
            }
        }
        // Reached when x lies past the last child or in a gap between children.
        return -1;
    }

    @Override
    public void onDragStarted() {
    }
}
