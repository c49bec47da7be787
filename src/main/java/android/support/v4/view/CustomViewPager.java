/*
 * Lays pages side by side, one page width (content width plus margin) apart, and scrolls
 * horizontally so that one page shows. mItems holds the adapter objects for the current page and
 * up to mOffscreenPageLimit pages on either side. populate creates and destroys objects through
 * the adapter to keep that window, and it runs again on every measure, layout, settled scroll and
 * data change. Touches go through onInterceptTouchEvent and onTouchEvent: a horizontal move past
 * the touch slop starts a drag that scrolls directly, and lifting the finger picks a page and
 * animates to it with the Scroller, which computeScroll drives until completeScroll settles.
 * Pulling past either end feeds the edge glows that draw paints.
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A horizontal pager over a PagerAdapter whose state its subclasses work with directly: the pages
 * around the current one are kept as items, a drag moves between them and settles on a page, and
 * paging can be turned off (setEnable) while a page is zoomed.
 */
public class CustomViewPager extends ViewGroup {
    /**
     * One adapter object kept by the pager, with the adapter position it is laid out at; populate
     * does not destroy an item while its scrolling flag is set.
     */
    static class ItemInfo {
        Object object;
        int position;
        boolean scrolling;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Sorts items by ascending position, so mItems reads left to right after each populate or data
     * change.
     */
    private static final Comparator<ItemInfo> BY_POSITION = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo a, ItemInfo b) {
            return a.position - b.position;
        }
    };

    /**
     * populate adds a position only when infoForPosition can't find it, so each populate gives at
     * most one new entry per position.
     */
    final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    PagerAdapter mAdapter;
    /**
     * Index of the page scrolled into view when idle; populate sets it, and dataSetChanged clamps
     * it to the adapter's range.
     */
    int mCurItem;
    /**
     * The exact content size inside the padding, set in onMeasure and reused by addView for pages
     * added during measure or layout.
     */
    int mChildWidthMeasureSpec;
    int mChildHeightMeasureSpec;
    /**
     * How many pages on each side of the current one populate keeps; 1 keeps up to three pages.
     */
    int mOffscreenPageLimit = 1;
    int mTouchSlop;
    /**
     * -1 means no pointer is tracked; endDrag resets it to that.
     */
    int mActivePointerId = -1;
    int mMinimumVelocity;
    int mMaximumVelocity;
    /**
     * 0 when idle, 1 while a finger drags, 2 while the scroller animates toward a page;
     * setScrollState reports each change.
     */
    int mScrollState;
    /**
     * True only while onMeasure or onLayout call populate, so pages the adapter adds then go
     * through addViewInLayout without asking for another layout.
     */
    boolean mInLayout;
    /**
     * While set, populate only records the new current item; completeScroll clears it.
     */
    boolean mPopulatePending;
    boolean mIsBeingDragged;
    /**
     * X of the finger at the down event; the release compares it with mLastMotionX to find the
     * drag's direction and distance.
     */
    float mInitialMotionX;
    float mLastMotionX;
    float mLastMotionY;
    VelocityTracker mVelocityTracker;
    OnPageChangeListener mOnPageChangeListener;
    EdgeEffectCompat mLeftEdge;
    EdgeEffectCompat mRightEdge;
    private final Scroller mScroller;
    private int mPageMargin;
    /**
     * setAdapter registers this on the current adapter, so a notified data change reaches
     * dataSetChanged.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups are marked as not drawing by default; clearing that makes draw run so it can
        // paint the edge glows.
        setWillNotDraw(false);
        // Animates settling scrolls; computeScroll reads its position on each frame.
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mLeftEdge = new EdgeEffectCompat(context);
        mRightEdge = new EdgeEffectCompat(context);
    }

    public void setAdapter(PagerAdapter adapter) {
        // The old adapter's objects are destroyed inside one startUpdate/finishUpdate batch, and
        // its views and scroll are reset, before the new adapter is taken.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
            mAdapter.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        // A new adapter always starts at page 0.
        mCurItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * The extra gap is added to each page width, so it shifts every page's left edge and every
     * scroll target.
     */
    public void setPageMargin(int margin) {
        mPageMargin = margin;
        requestLayout();
    }

    /** Paging by touch follows this; a zoomed page turns it off. */
    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, false, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    /**
     * always forces the move even when item is already current, which a release uses to settle
     * back onto the same page.
     */
    void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        setCurrentItemInternal(item, smoothScroll, always, 0);
    }

    void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        // A repeat selection is skipped only once items exist; with none yet the call goes on, so
        // the first populate still happens.
        if (!always && mCurItem == item && mItems.size() != 0) {
            return;
        }
        // Clamps to a valid index: with 5 pages, item 7 becomes 4 and item -1 becomes 0.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        // Compared before populate overwrites mCurItem, so the listener hears only a real change.
        boolean dispatchSelected = mCurItem != item;
        populate(item);
        // Page n sits at n page widths: with a 1000-pixel content width and a 20-pixel margin,
        // item 2 scrolls to x = 2040.
        int destX = item * pageWidth();
        if (smoothScroll) {
            smoothScrollTo(destX, 0);
        } else {
            // completeScroll jumps any running animation to its end and resets the state to idle
            // before the direct jump.
            completeScroll();
            scrollTo(destX, 0);
        }
        if (dispatchSelected && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    /**
     * Distance between neighbouring pages' left edges: the visible width inside the padding plus
     * the page margin.
     */
    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() + mPageMargin;
    }

    /**
     * A target already reached settles at once; otherwise the state goes to 2 and a 300 ms
     * scroller run starts, which computeScroll advances on each redraw that invalidate triggers.
     */
    void smoothScrollTo(int x, int y) {
        int dx = x - getScrollX();
        int dy = y - getScrollY();
        if (dx == 0 && dy == 0) {
            completeScroll();
            return;
        }
        setScrollState(2);
        mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current point and asks for another frame; once the
        // scroller finishes with the state still 2, the scroll is settled.
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        } else if (mScrollState == 2) {
            completeScroll();
        }
    }

    /**
     * Only a real change reaches the listener, so repeated settles report state 0 once.
     */
    protected void setScrollState(int newState) {
        if (mScrollState != newState) {
            mScrollState = newState;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(newState);
            }
        }
    }

    /**
     * Ends an animation at its target, clears the pending and scrolling marks, reports idle and
     * repopulates; the marks are cleared first so populate neither skips nor keeps items because
     * of them.
     */
    protected void completeScroll() {
        if (mScrollState == 2) {
            mScroller.abortAnimation();
            scrollTo(mScroller.getFinalX(), mScroller.getFinalY());
        }
        mPopulatePending = false;
        for (ItemInfo ii : mItems) {
            ii.scrolling = false;
        }
        setScrollState(0);
        populate();
    }

    /** The adapter's data changed: pages it no longer has go, the others take their new place. */
    void dataSetChanged() {
        int newCurItem = mCurItem;
        // Walks backwards so that removals don't shift the indices still to visit.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            int position = mAdapter.getItemPosition(ii.object);
            if (position == PagerAdapter.POSITION_NONE) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            } else if (position != PagerAdapter.POSITION_UNCHANGED) {
                // The current page's new position becomes the new current item: if page 3 is
                // current and the adapter moves it to 1, mCurItem becomes 1.
                if (ii.position == mCurItem) {
                    newCurItem = position;
                }
                ii.position = position;
            }
        }
        // Re-sorted because moved items may now be out of order.
        Collections.sort(mItems, BY_POSITION);
        // Clamped because the adapter may have shrunk; with an empty adapter, max(0, min(n, -1))
        // gives 0.
        mCurItem = Math.max(0, Math.min(newCurItem, mAdapter.getCount() - 1));
        populate();
        requestLayout();
    }

    void populate() {
        populate(mCurItem);
    }

    /** Keeps the pages within the offscreen limit of the given current page, and no others. */
    void populate(int newCurrentItem) {
        // Recorded before the early return, so a pending or adapter-less populate still moves the
        // current item.
        mCurItem = newCurrentItem;
        if (mAdapter == null || mPopulatePending) {
            return;
        }
        int count = mAdapter.getCount();
        // Window of kept positions over 10 pages with limit 1: current 0 gives 0..1, current 5
        // gives 4..6, current 9 gives 8..9.
        int start = Math.max(0, mCurItem - mOffscreenPageLimit);
        int end = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        // Every destroy, instantiate and setPrimaryItem call here falls inside one adapter update
        // batch.
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            // Items outside the window are destroyed unless they are marked scrolling.
            if ((ii.position < start || ii.position > end) && !ii.scrolling) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = start; position <= end; position++) {
            // Only missing positions are instantiated, so pages already present keep their
            // objects.
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.object = mAdapter.instantiateItem(this, position);
                mItems.add(ii);
            }
        }
        Collections.sort(mItems, BY_POSITION);
        ItemInfo current = infoForPosition(mCurItem);
        // The current item's object becomes the adapter's primary item, or null if it isn't kept.
        mAdapter.setPrimaryItem(this, mCurItem, current != null ? current.object : null);
        mAdapter.finishUpdate(this);
    }

    /**
     * Linear search by the adapter's view-to-object match; it returns null for a view no item
     * owns, and onLayout skips such views.
     */
    ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A page view added during measure or layout joins without a new layout request and is
        // measured at once with the stored specs, so it has a size before onLayout places it.
        if (mInLayout) {
            addViewInLayout(child, index, params);
            child.measure(mChildWidthMeasureSpec, mChildHeightMeasureSpec);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; children get exactly that size minus the padding.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        mChildWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        mChildHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        // populate runs before the children are measured, so pages added for the window are
        // measured with the rest.
        mInLayout = true;
        populate();
        mInLayout = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(mChildWidthMeasureSpec, mChildHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mInLayout = true;
        populate();
        mInLayout = false;
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (child.getVisibility() != GONE && ii != null) {
                // Page n's left edge is the padding plus n page widths: with 10 pixels of left
                // padding and a width of 1020, page 2 starts at 2050.
                int left = getPaddingLeft() + ii.position * width;
                int top = getPaddingTop();
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        // When idle, layout snaps the scroll to the current page, so a size change keeps that page
        // in view; a drag or animation keeps its own position.
        if (mScrollState == 0) {
            scrollTo(mCurItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled through setEnable(false), nothing is intercepted and children get every
        // touch.
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = mInitialMotionX = ev.getX();
                mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                // A touch during an animation takes over the scroll at once, taking the gesture
                // from the children.
                mIsBeingDragged = mScrollState == 2;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    /**
     * A drag starts only when the active pointer has moved more than the touch slop horizontally,
     * and more horizontally than vertically, since the last recorded point: with a slop of 8, dx
     * 20 and dy 5 start one, but dx 20 and dy 30 do not.
     */
    private void startDragIfMoved(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        if (mIsBeingDragged || index < 0) {
            return;
        }
        float dx = Math.abs(ev.getX(index) - mLastMotionX);
        float dy = Math.abs(ev.getY(index) - mLastMotionY);
        if (dx > mTouchSlop && dx > dy) {
            mIsBeingDragged = true;
            // Resetting the last X here keeps the slop distance from jumping the scroll on the
            // first drag step.
            mLastMotionX = ev.getX(index);
            setScrollState(1);
            setScrollingCacheEnabled(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled or without pages, the pager doesn't handle the touch, so it goes back to
        // the parent.
        if (!isEnabled() || mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        // One tracker per gesture, created lazily and given every event including the down;
        // endDrag recycles it.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        int width = pageWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down ends any running animation at its target, so the new gesture starts from
                // a settled page.
                completeScroll();
                mLastMotionX = mInitialMotionX = ev.getX();
                mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                int index = ev.findPointerIndex(mActivePointerId);
                if (mIsBeingDragged && index >= 0) {
                    float x = ev.getX(index);
                    // The scroll moves against the finger: moving 30 pixels right lowers scrollX
                    // by 30.
                    float scrollX = getScrollX() + mLastMotionX - x;
                    mLastMotionX = x;
                    // last is the scroll of the final page; a pull beyond 0 or last is clamped and
                    // fed to the edge glow as a fraction of a page width.
                    float last = (mAdapter.getCount() - 1) * width;
                    if (scrollX < 0) {
                        mLeftEdge.onPull(-scrollX / width);
                        scrollX = 0;
                    } else if (scrollX > last) {
                        mRightEdge.onPull((scrollX - last) / width);
                        scrollX = last;
                    }
                    scrollTo((int) scrollX, getScrollY());
                    if (mOnPageChangeListener != null && width > 0) {
                        // Reports the page left of the scroll and how far past it: scrollX 2550
                        // with width 1020 gives page 2, offset 510 and fraction 0.5.
                        int position = (int) scrollX / width;
                        int offset = (int) scrollX % width;
                        mOnPageChangeListener.onPageScrolled(position, offset / (float) width, offset);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity(mActivePointerId);
                    int next = mCurItem;
                    // A fling faster than the minimum, or a drag of at least a third of the view's
                    // width (360 of 1080), moves one page: a finger moving right goes back, one
                    // moving left goes forward; anything shorter and slower settles on the current
                    // page.
                    if (Math.abs(velocity) > mMinimumVelocity
                            || Math.abs(mInitialMotionX - mLastMotionX) >= getWidth() / 3) {
                        next = mLastMotionX > mInitialMotionX ? mCurItem - 1 : mCurItem + 1;
                    }
                    // always is true so the animation runs even when next equals mCurItem,
                    // snapping a partial drag back.
                    setCurrentItemInternal(next, true, true, velocity);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled drag settles back on the current page.
                    setCurrentItemInternal(mCurItem, true, true);
                }
                endDrag();
                break;
            // A new finger becomes the active pointer and its X the reference, so the scroll
            // follows the latest finger without a jump.
            case MotionEvent.ACTION_POINTER_DOWN:
                int pointer = ev.getActionIndex();
                mLastMotionX = ev.getX(pointer);
                mActivePointerId = ev.getPointerId(pointer);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return true;
    }

    /** When the tracked finger lifts, another one takes over. */
    void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            // The first other pointer takes over, index 1 if the lifting finger was at 0 and index
            // 0 otherwise; the velocity history is cleared because it followed the old finger.
            int newIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = ev.getX(newIndex);
            mActivePointerId = ev.getPointerId(newIndex);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Ends the gesture by clearing the drag and pointer state, releasing the edge glows and
     * freeing the tracker; every up or cancel calls it.
     */
    void endDrag() {
        mIsBeingDragged = false;
        mActivePointerId = -1;
        mLeftEdge.onRelease();
        mRightEdge.onRelease();
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    void setScrollingCacheEnabled(boolean enabled) {
        setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    public void draw(Canvas canvas) {
        // The glows are drawn after the pages, on top of them.
        super.draw(canvas);
        boolean more = false;
        // Each glow is drawn in a rotated and translated canvas so that it lies along a vertical
        // edge of the visible area at the current scroll.
        if (!mLeftEdge.isFinished()) {
            int save = canvas.save();
            canvas.rotate(270);
            canvas.translate(-getHeight(), getScrollX());
            mLeftEdge.setSize(getHeight(), getWidth());
            more = mLeftEdge.draw(canvas);
            canvas.restoreToCount(save);
        }
        if (!mRightEdge.isFinished()) {
            int save = canvas.save();
            canvas.rotate(90);
            canvas.translate(0, -(getScrollX() + getWidth()));
            mRightEdge.setSize(getHeight(), getWidth());
            more |= mRightEdge.draw(canvas);
            canvas.restoreToCount(save);
        }
        // While either glow is still animating, another frame is requested.
        if (more) {
            postInvalidateOnAnimation();
        }
    }
}
