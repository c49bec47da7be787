/*
 * Re-positions the bookmark after the drawing view's transform changes, by calling the fragment's
 * updateBookmarkPosition on every applyMatrix callback.
 */
package com.pelrofen.notes.fragment;

import android.graphics.Matrix;

import com.pelrofen.note.engine.view.MatrixCallback;

class MatrixChangeListener implements MatrixCallback {
    final EditNoteFragment fragment;

    MatrixChangeListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void applyMatrix(Matrix matrix, float scale) {
        fragment.updateBookmarkPosition();
    }
}
