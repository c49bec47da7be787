/*
 * Handles a tap in the pen-tool popup's list. It marks the tapped item selected in the adapter,
 * updates the toolbar pencil icon, and reports the chosen drawing mode to the fragment through
 * notifyAction with code -2 and the popup's content view.
 */
package com.pelrofen.notes.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.hosecar.trainsimulate.R;
import com.pelrofen.notes.adapter.PenToolAdapter;

class PencilItemClickListener implements AdapterView.OnItemClickListener {

    final EditNoteFragment fragment;
    private final PenToolAdapter adapter;
    private final PopupWindow window;

    PencilItemClickListener(EditNoteFragment fragment, PenToolAdapter adapter, PopupWindow window) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.window = window;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item ids are drawable resource ids: the marker id gives mode 1, the highlighter id gives
        // mode 3, and any other id keeps mode 1 and leaves the icon unchanged.
        int mode = 1;
        adapter.setSelectedId(id);
        // The long id is narrowed to int so it can be matched against the int resource-id case
        // labels.
        switch ((int) id) {
            case R.drawable.sketch_mark:
                ((ImageView) fragment.rootView.findViewById(R.id.imageView_pencil)).setImageResource(
                        R.drawable.scanner_toolbar_markpen);
                mode = 1;
                break;
            case R.drawable.sketch_hightlight:
                mode = 3;
                ((ImageView) fragment.rootView.findViewById(R.id.imageView_pencil)).setImageResource(
                        R.drawable.scanner_toolbar_highlight);
                break;
        }
        // The mode is reported even when no case matched; in that case it is 1.
        fragment.notifyAction(-2, mode, (ViewGroup) window.getContentView());
    }
}
