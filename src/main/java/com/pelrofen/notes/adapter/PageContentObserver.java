/*
 * Forwards content-change notifications from the adapter's cursor to its onContentChanged hook,
 * delivered through the Handler given at construction.
 */
package com.pelrofen.notes.adapter;

import android.database.ContentObserver;
import android.os.Handler;

class PageContentObserver extends ContentObserver {
    final NotePagerAdapter adapter;

    PageContentObserver(NotePagerAdapter adapter, Handler handler) {
        super(handler);
        this.adapter = adapter;
    }

    @Override
    public void onChange(boolean selfChange) {
        adapter.onContentChanged();
    }
}
