/*
 * Removes one page from the note engine on the UI thread. It then brings the page indicator, page
 * adapter and stored paths in line with the new current page, and on tablets it also selects that
 * page in the page list.
 */
package com.pelrofen.notes.fragment;

import com.pelrofen.audio.DeviceUtils;

class DeletePageRunnable implements Runnable {

    final DeleteConfirmListener parent;
    private final int pageIndex;

    DeletePageRunnable(DeleteConfirmListener parent, int pageIndex) {
        this.parent = parent;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        parent.clickListener.fragment.noteEngine.removePage(pageIndex);
        // The index is read again after removal because the current page index can shift once a
        // page is gone.
        parent.clickListener.fragment.refreshPageIndicator(
                parent.clickListener.fragment.noteEngine.getCurrentPageIndex()
        );
        parent.clickListener.fragment.pageAdapter.notifyDataSetChanged();
        parent.clickListener.fragment.noteEngine.updatePaths(true);
        if (DeviceUtils.isTablet(parent.clickListener.fragment.activity)) {
            parent.clickListener.fragment.pageList.setSelection(
                    parent.clickListener.fragment.noteEngine.getCurrentPageIndex()
            );
        }
    }
}
