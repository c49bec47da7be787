/*
 * Forwards a cursor's change and invalidation events to its CursorPageAdapter, so the list redraws
 * when the cursor's data changes or is invalidated.
 */
package com.pelrofen.notes.adapter;

import android.database.DataSetObserver;

class CursorObserver extends DataSetObserver {
        final CursorPageAdapter owner;

        CursorObserver(CursorPageAdapter cursorPageAdapter) {
            super();
            owner = cursorPageAdapter;
        }

        @Override
        public void onChanged() {
            owner.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            owner.notifyDataSetInvalidated();
        }

    }
