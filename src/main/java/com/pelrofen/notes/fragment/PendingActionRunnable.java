/*
 * Runs one pending start-up action for the loaded note. The flags are checked in a fixed order:
 * newNote, then editingPage, then hasPendingPage, then restoreNote. Only the first flag that is
 * set is acted on and cleared. The others stay set for a later run.
 */
package com.pelrofen.notes.fragment;

import com.pelrofen.audio.CommonUtil;

class PendingActionRunnable implements Runnable {
    final EditNoteLoadRunnable owner;

    PendingActionRunnable(EditNoteLoadRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A new note gets an empty page. A scanned one refreshes that page, and any other new note
        // opens page 0.
        if (owner.task.fragment.newNote) {
            owner.task.fragment.addEmptyPage();
            if (owner.task.fragment.fromScanner) {
                owner.task.fragment.refreshPage();
            } else if (owner.task.fragment.noteEngine != null) {
                owner.task.fragment.noteEngine.setCurrentPageIndex(0);
            }
            if (owner.task.fragment.noteEngine.isModified()) {
                // memoOpened is a static flag, so it is shared by all fragment instances.
                EditNoteFragment.memoOpened = true;
            }
            owner.task.fragment.newNote = false;
        } else if (owner.task.fragment.editingPage) {
            if (owner.task.fragment.noteEngine != null) {
                try {
                    // If opening the requested page throws, the error is logged and the fragment
                    // goes back instead of staying on an unknown page.
                    owner.task.fragment.noteEngine.setCurrentPageIndex(owner.task.fragment.pageId);
                } catch (Exception e) {
                    CommonUtil.logError("EditNoteFragment", "OpenPage", e);
                    owner.task.fragment.goBack();
                }
            }
            owner.task.fragment.editingPage = false;
        } else if (owner.task.fragment.hasPendingPage) {
            owner.task.fragment.addEmptyPage();
            // Shows the page just appended. For example, 4 pages after adding means index 3.
            owner.task.fragment.noteEngine.setCurrentPageIndex(owner.task.fragment.noteEngine.getPageCount() - 1);
            owner.task.fragment.hasPendingPage = false;
        } else if (owner.task.fragment.restoreNote) {
            EditNoteFragment.restoreNotePage(owner.task.fragment, owner.task.fragment.notePath, owner.task.fragment.pageId);
            owner.task.fragment.restoreNote = false;
        }
    }
}
