package com.pelrofen.view;

/**
 * Told of a HorizontalListView's taps and scrolls.
 */
public interface HorizontalScrollListener {
    void onItemSelected(HorizontalListView parent, int position);

    /**
     * firstVisibleItem and visibleItemCount give the run of items shown out of totalItemCount.
     */
    void onScroll(HorizontalListView parent, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
