/*
 * Interface for four parameterless signals: start, stop, pause and resume.
 */
package com.pelrofen.note.engine.view;

public abstract interface ViewStateCallback {
    void onStart();
    void onStop();
    void onPause();
    void onResume();
}
