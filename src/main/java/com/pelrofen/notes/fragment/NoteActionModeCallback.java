/*
 * Action-mode callback for multi-selecting notes in the grid. It inflates the multi-select menu,
 * sends item clicks to NoteGridFragment.handleMenuItem, and on teardown leaves multi-select if the
 * adapter is still in it.
 */
package com.pelrofen.notes.fragment;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.hosecar.trainsimulate.R;

class NoteActionModeCallback implements ActionMode.Callback {

    final NoteGridFragment fragment;

    NoteActionModeCallback(NoteGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.action_mutiselect, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed by this call.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The fragment's return value decides whether the click counts as handled.
        return fragment.handleMenuItem(item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // 2: multi-select mode
        if (fragment.adapter.getMode() == 2) {
            // The mode check stops endActionMode from running when the adapter has already left
            // multi-select.
            fragment.endActionMode();
        }
    }
}
