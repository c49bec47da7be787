/*
 * Lays out every adapter item side by side in one row and scrolls the row by moving its own scroll
 * position. Each layout pass rebuilds all item views from the adapter, and adapter changes request
 * a new layout. Touches go first to a gesture detector: drags scroll, and taps find the item under
 * the finger. Scrolling is clamped to the content and reported with the first visible index, the
 * visible count and the item total.
 */
package com.pelrofen.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's items that scrolls sideways. A tap on an item is an item click; the
 * scroll listener hears of taps and of each scroll, with the first item in sight.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private HorizontalScrollListener scrollListener;
    private int selection = INVALID_POSITION;
    private final GestureDetector gestureDetector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true marks the down as handled, so the view keeps receiving the
                // gesture, but the down is then not passed to the children.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left increases the
                // scroll.
                scrollToX(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tap is turned into content coordinates by adding the scroll offset, and a
                // child's index equals its adapter position.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        if (scrollListener != null) {
                            scrollListener.onItemSelected(HorizontalListView.this, i);
                        }
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                // A tap past the last item is not handled here and goes on to normal dispatch.
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        requestLayout();
    }

    public void setOnScrollStateListener(HorizontalScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public View getSelectedView() {
        return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
    }

    /** Scrolls so that the item at the position is the first in sight. */
    @Override
    public void setSelection(int position) {
        // Before the first layout there is no child, so the position is only stored and onLayout
        // applies it later.
        selection = position;
        View child = getSelectedView();
        if (child != null) {
            scrollToX(child.getLeft());
        }
    }

    private void scrollToX(int x) {
        int contentWidth = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
        // The scroll is clamped to 0 through content width minus view width: content 1000 wide in
        // a view 400 wide allows 0 to 600, and content narrower than the view pins it at 0.
        x = Math.max(0, Math.min(x, contentWidth - getWidth()));
        scrollTo(x, 0);
        if (scrollListener != null && adapter != null) {
            int first = 0;
            int visible = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Children run left to right, so first ends as the count of items wholly left of
                // the view: with no padding, items 100 wide at x 250 give first 2.
                if (child.getRight() <= x) {
                    first = i + 1;
                } else if (child.getLeft() < x + getWidth()) {
                    visible++;
                }
            }
            scrollListener.onScroll(this, first, visible, adapter.getCount());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < adapter.getCount(); i++) {
            // No view is reused, since null is passed as the convert view.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            // A fixed positive width is used exactly, while wrap or match widths let the item
            // choose its own width.
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        if (selection != INVALID_POSITION) {
            // The stored selection is reapplied so the new children scroll back to it.
            setSelection(selection);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children receive only the events the detector does not consume.
        return gestureDetector.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }
}
