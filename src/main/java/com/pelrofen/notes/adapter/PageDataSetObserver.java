/*
 * Passes cursor data-set changes to the adapter's onDataChanged, which refreshes pages unless a
 * bookmark write asked to skip one.
 */
package com.pelrofen.notes.adapter;

import android.database.DataSetObserver;

class PageDataSetObserver extends DataSetObserver {
    final NotePagerAdapter adapter;

    PageDataSetObserver(NotePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.onDataChanged();
    }
}
