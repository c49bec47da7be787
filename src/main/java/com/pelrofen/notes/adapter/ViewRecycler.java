/*
 * Keeps pages removed from the pager as weak references so the adapter can reuse them; entries
 * whose view has been collected are dropped as they are read.
 */
package com.pelrofen.notes.adapter;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class ViewRecycler {
    final NotePagerAdapter adapter;
    private List<WeakReference<View>> scrapViews;

    public ViewRecycler(NotePagerAdapter adapter) {
        this.adapter = adapter;
        scrapViews = new ArrayList<WeakReference<View>>();
    }

    public void addScrapView(View view) {
        scrapViews.add(new WeakReference<View>(view));
    }

    /**
     * Each entry it reads is removed from the list, whether or not its view is still alive; it
     * returns the first live view it reads, or null.
     */
    public View getScrapView() {
        View invalidView = null;
        if (!scrapViews.isEmpty()) {
            for (int i = 0; i < scrapViews.size(); i++) {
                invalidView = scrapViews.get(i).get();
                scrapViews.remove(i);
                if (invalidView != null) {
                    return invalidView;
                }
            }
        }
        return null;
    }
}
