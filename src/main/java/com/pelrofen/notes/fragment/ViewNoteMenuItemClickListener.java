/*
 * Routes popup menu picks to the fragment's menu handling by item id. It returns true on every
 * click, so each one is reported as handled.
 */
package com.pelrofen.notes.fragment;

import android.view.MenuItem;
import android.widget.PopupMenu;

class ViewNoteMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final ViewNoteFragment fragment;

    ViewNoteMenuItemClickListener(final ViewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        fragment.onMenuClicked(item.getItemId());
        return true;
    }
}
