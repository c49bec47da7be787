/*
 * Uncaught-exception handler that first saves the EditNoteFragment's edit state and then hands the
 * thread and exception to EditNoteFragment.defaultExceptionHandler, if that handler is set.
 */
package com.pelrofen.notes.fragment;

class CrashHandler implements Thread.UncaughtExceptionHandler {

    final EditNoteFragment fragment;

    CrashHandler(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saving comes before delegation so it runs before the other handler gets control.
        fragment.saveEditState();
        if (EditNoteFragment.defaultExceptionHandler != null) {
            EditNoteFragment.defaultExceptionHandler.uncaughtException(thread, ex);
        }
    }

}
