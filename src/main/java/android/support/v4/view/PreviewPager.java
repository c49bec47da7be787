/*
 * A pager that, once a fixed child width is set, lays pages out side by side with a gap, centres
 * page 0, and scales slot sizes by the ratio of its content width to the screen width. Measuring,
 * layout, item selection and touch dragging each fall back to the superclass while childWidth is
 * zero. Selecting an item zooms the old page out and the new one in, and mCurScaled records
 * whether a page is currently enlarged. bindBitmap sets up a freshly loaded page dimmed and
 * highlights it if it is the current item. Starting a drag zooms the current page out, and a
 * data-set change clears the flag.
 */
package android.support.v4.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.notes.StrokeStyleable;
import com.pelrofen.view.ImageViewTouchBase;
import com.pelrofen.view.RecordPlayView;

public class PreviewPager extends FixedViewPager {
	private static final String TAG = "PreviewPager";
	/**
	 * Gap between slots in pixels, from styleable index 0; it is not scaled by ratio.
	 */
	private int space = 0;
	/**
	 * Unscaled slot width from styleable index 1; zero sends every overridden path back to the
	 * superclass.
	 */
	private int childWidth = 0;
	private int screenWidth = 0;
	/**
	 * Content width divided by screen width, set in onMeasure; it stays 1 until the first measure
	 * with a non-zero childWidth.
	 */
	private float ratio = 1f;
	/**
	 * Left offset that centres slot 0, recomputed on each layout.
	 */
	private int firstSpace = 0;
	/**
	 * Fixed child height from styleable index 2; zero or less means children get the full padded
	 * height.
	 */
	private int specHeight = 0;
	/**
	 * True while some page is zoomed in; zoomOutItem acts only when it is set, so zoom-outs pair
	 * with earlier zoom-ins.
	 */
	boolean mCurScaled = false;

	public PreviewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Missing attributes read as 0, which leaves the default superclass layout in effect.
		TypedArray a = context.obtainStyledAttributes(attrs,
				StrokeStyleable.PREVIEW_PAGER, 0, 0);
		space = a.getDimensionPixelSize(0, 0);
		childWidth = a
				.getDimensionPixelSize(1, 0);
		specHeight = a
				.getDimensionPixelSize(2, 0);
		a.recycle();
		computeScreenWidth(context);
		// Keeps two pages either side; onMeasure and setCurrentItemInternal both read this value.
		mOffscreenPageLimit = 2;
	}

	public PreviewPager(final Context context) {
		super(context);
		computeScreenWidth(context);
		mOffscreenPageLimit = 2;
	}

	/**
	 * The listener is dropped; zooming here is driven only by selection, binding and scroll state.
	 */
	@Override
	public void setOnScaleListener(OnScaleListener listener) {
	}

	public void setSpace(final int space) {
		this.space = space;
	}

	public void setChildWidth(final int width) {
		childWidth = width;
	}

	private void computeScreenWidth(final Context context) {
		// The context must be an Activity or the cast throws ClassCastException; the width is the
		// default display's, not the view's.
		screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		if (childWidth == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int width = getDefaultSize(0, widthMeasureSpec);
			int height = getDefaultSize(0, heightMeasureSpec);
			setMeasuredDimension(width, height);

			final int measuredWidth = getMeasuredWidth();
			// Example: measured width 720, no padding, screen 1080 gives ratio 0.667, so a
			// childWidth of 300 becomes an exact 200-pixel child spec.
			ratio = (float) (measuredWidth - getPaddingLeft() - getPaddingRight())
					/ screenWidth;
			final int childHeightSize = getMeasuredHeight() - getPaddingTop()
					- getPaddingBottom();

			mChildWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
					(int) (ratio * childWidth), MeasureSpec.EXACTLY);
			int parentheightSpec = MeasureSpec.makeMeasureSpec(childHeightSize,
					MeasureSpec.EXACTLY);
			if (specHeight > 0) {
				mChildHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
						specHeight, MeasureSpec.EXACTLY);
			} else {
				mChildHeightMeasureSpec = parentheightSpec;
			}

			// Make sure we have created all fragments that we need to have shown.
			mInLayout = true;
			populate();
			mInLayout = false;

			// Make sure all childviews are properly measured.
			final int size = getChildCount();
			for (int i = 0; i < size; ++i) {
				final View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					// One child, at index size minus limit minus 1, gets the full padded height
					// instead of specHeight; with 5 children and limit 2 that is index 2.
					if ((i == (size - mOffscreenPageLimit - 1))) {
						child.measure(mChildWidthMeasureSpec, parentheightSpec);
					} else {
						child.measure(mChildWidthMeasureSpec,
								mChildHeightMeasureSpec);
					}
				}
			}
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r,
			final int b) {
		if (childWidth == 0) {
			super.onLayout(changed, l, t, r, b);
		} else {
			final int count = getChildCount();
			if (count > 0) {
				// Make sure we have created all fragments that we need to have
				// shown.
				mInLayout = true;
				populate();
				mInLayout = false;

				// This local shadows the field and holds the already scaled width of child 0;
				// every slot is laid out with that width.
				int childWidth = getChildAt(0).getMeasuredWidth();

				final int height = b - t;
				// Example: 720 pixels across and a 200-pixel child give firstSpace 260, so slot 0
				// sits centred.
				firstSpace = (r - l - childWidth) / 2;
				for (int i = 0; i < count; i++) {
					final View child = getChildAt(i);
					if (child.getVisibility() != GONE) {
						final CustomViewPager.ItemInfo ii = infoForChild(child);
						if (ii != null) {
							// Each slot starts position times (width plus space) after firstSpace;
							// position 2 with width 200 and space 20 gives 440 plus 260, so 700
							// before padding.
							final int loff = ii.position * childWidth + firstSpace
									+ ii.position * space + getPaddingLeft();
							// Children shorter than the pager are centred vertically.
							final int childTop = (height - child
									.getMeasuredHeight()) / 2;
							final int childLeft = loff;
							child.layout(childLeft, childTop, childLeft
									+ child.getMeasuredWidth(), childTop
									+ child.getMeasuredHeight());
						}
					}
				}
			}
		}
	}

	@Override
	void setCurrentItemInternal(int item, final boolean smoothScroll,
			final boolean always, final int velocity) {
		if (childWidth == 0) {
			super.setCurrentItemInternal(item, smoothScroll, always, velocity);
			return;
		}

		// With no adapter or no pages there is nothing to select, so only the scrolling cache is
		// turned off.
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			setScrollingCacheEnabled(false);
			return;
		}
		// Re-selecting the current item is ignored unless always is set, which touch release uses
		// to snap back.
		if (!always && mCurItem == item && mItems.size() != 0) {
			setScrollingCacheEnabled(false);
			return;
		}

		if (item < 0) {
			item = 0;
		} else if (item >= mAdapter.getCount()) {
			item = mAdapter.getCount() - 1;
		}
		final int pageLimit = mOffscreenPageLimit;
		// A jump further than pageLimit from mCurItem marks every existing item as scrolling.
		if (item > (mCurItem + pageLimit) || item < (mCurItem - pageLimit)) {
			// We are jumping beyond the offscreen page limit. To avoid
			// glitches, we want to keep all current pages in the view
			// until the scroll ends.
			for (int i = 0; i < mItems.size(); i++) {
				mItems.get(i).scrolling = true;
			}
		}
		// Taken before zooming and populating so the listener fires only when the item really
		// changes.
		final boolean dispatchSelected = mCurItem != item;
		// zoomOutItem does nothing while mCurScaled is false, so the first selection only zooms
		// in.
		zoomOutItem(mCurItem);
		zoomInItem(item);
		populate(item);
		// Example: childWidth 300, space 30, item 2 and ratio 0.667 give a scroll of about 440
		// pixels.
		final int scrollX = (int) ((childWidth + space) * item * ratio);
		if (smoothScroll) {
			smoothScrollTo(scrollX, 0);
			if (dispatchSelected && mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageSelected(item);
			}
		} else {
			if (dispatchSelected && mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageSelected(item);
			}
			completeScroll();
			// The jump is posted to the view's queue, so it runs after this call returns rather
			// than inside it.
			post(new Runnable() {
				public void run() {
					scrollTo(scrollX, 0);
				}
			});
			// awakenScrollBars runs as part of building the message, so it is called on every
			// non-smooth selection.
			Log.d(TAG, "setCurrentItemInternal scroll cache "
					+ awakenScrollBars());
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		boolean needsInvalidate = false;
		if (childWidth == 0) {
			needsInvalidate = super.onTouchEvent(ev);
		} else {
			// A down event that starts on a screen edge is refused, so that gesture is not handled
			// here.
			if ((ev.getAction() == MotionEvent.ACTION_DOWN)
					&& (ev.getEdgeFlags() != 0)) {
				return false;
			}
			if ((mAdapter == null) || (mAdapter.getCount() == 0)) {
				// Nothing to present or scroll; nothing to touch.
				return false;
			}
			if (this.mVelocityTracker == null) {
				// The tracker is created lazily and fed every event so ACTION_UP can compute the
				// fling velocity.
				this.mVelocityTracker = VelocityTracker.obtain();
			}
			this.mVelocityTracker.addMovement(ev);
			final int action = ev.getAction();

			switch (action & MotionEventCompat.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				/*
				 * If being flinged and user touches, stop the fling.
				 */
				completeScroll();

				// Remember where the motion event started
				mLastMotionX = mInitialMotionX = ev.getX();
				mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (!mIsBeingDragged) {
					final int pointerIndex = MotionEventCompat.findPointerIndex(
							ev, mActivePointerId);
					final float x = MotionEventCompat.getX(ev, pointerIndex);
					final float dx = Math.abs(x - mLastMotionX);
					final float y = MotionEventCompat.getY(ev, pointerIndex);
					final float dy = Math.abs(y - mLastMotionY);
					// A drag begins only when horizontal travel passes the touch slop and exceeds
					// vertical travel.
					if (dx > mTouchSlop && dx > dy) {
						mIsBeingDragged = true;
						mLastMotionX = x;
						// 1: dragging
						setScrollState(1);
						setScrollingCacheEnabled(true);
					}
				}
				// Not else! Note that mIsBeingDragged can be set above.
				if (mIsBeingDragged) {
					// Scroll to follow the motion event
					final int activePointerIndex = MotionEventCompat
							.findPointerIndex(ev, mActivePointerId);
					final float x = MotionEventCompat.getX(ev,
							activePointerIndex);
					final float deltaX = mLastMotionX - x;
					mLastMotionX = x;
					float oldScrollX = getScrollX();

					// Scroll stays within one slot either side of mCurItem; example: slot width
					// 220, current item 3 of 5 gives bounds 440 and 880, and item 0 gives a left
					// bound of 0.
					float scrollX = oldScrollX + deltaX;
					final float width = (childWidth + space) * ratio;
					final float leftBound = Math
							.max(0, (mCurItem - 1) * width);
					final float rightBound = Math.min(mCurItem + 1,
							mAdapter.getCount() - 1)
							* width;
					final boolean isAtStart = (mCurItem == 0);
					final boolean isAtEnd = (mCurItem == mAdapter.getCount() - 1);
					if (scrollX < leftBound) {
						// The edge glow shows only at the first or last page; elsewhere the scroll
						// is just clamped.
						if (isAtStart) {
							// Apply overscroll
							needsInvalidate = mLeftEdge.onPull(Math.abs(leftBound - scrollX)
									/ width);
						}
						scrollX = leftBound;
					} else if (scrollX > rightBound) {
						if (isAtEnd) {
							// Apply overscroll
							needsInvalidate = mRightEdge.onPull((scrollX - rightBound)
									/ width);
						}
						scrollX = rightBound;
					}
					// The fraction lost when scrollX is cast to int is carried in mLastMotionX so
					// slow drags do not drift.
					mLastMotionX += scrollX - (int) scrollX;
					scrollTo((int) scrollX, getScrollY());

					// Report the drag progress to the page change listener.
					if (mOnPageChangeListener != null) {
						// Position and offset use the scaled slot width; with width 320 and
						// scrollX 700, position is 2 and the offset is 60 pixels, or 0.1875 of a
						// page.
						final int position = (int) (scrollX / width);
						final int positionOffsetPixels = (int) (scrollX % width);
						mOnPageChangeListener.onPageScrolled(position,
								positionOffsetPixels / width,
								positionOffsetPixels);
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					// A cancelled drag re-selects the current item so the strip scrolls back into
					// place.
					setCurrentItemInternal(mCurItem, true, true);
					mActivePointerId = MotionEvent.INVALID_POINTER_ID;
					endDrag();
					needsInvalidate = mLeftEdge.onRelease()
							| mRightEdge.onRelease();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mIsBeingDragged) {
					final VelocityTracker velocityTracker = this.mVelocityTracker;
					velocityTracker.computeCurrentVelocity(1000,
							mMaximumVelocity);
					int initialVelocity = (int) VelocityTrackerCompat
							.getXVelocity(velocityTracker, mActivePointerId);
					mPopulatePending = true;
					// A fast fling, or travel of at least a third of the view width (240 pixels on
					// a 720-pixel view), moves one page; anything less snaps back.
					if (Math.abs(initialVelocity) > mMinimumVelocity
							|| Math.abs(mInitialMotionX - mLastMotionX) >= getWidth() / 3) {
						// A finger that ended right of where it started goes to the previous page.
						if (mLastMotionX > mInitialMotionX) {
							setCurrentItemInternal(mCurItem - 1, true, true);
						} else {
							setCurrentItemInternal(mCurItem + 1, true, true);
						}
					} else {
						setCurrentItemInternal(mCurItem, true, true);
					}
					mActivePointerId = MotionEvent.INVALID_POINTER_ID;
					endDrag();
					needsInvalidate = mLeftEdge.onRelease()
							| mRightEdge.onRelease();
				}
				break;
			case MotionEventCompat.ACTION_POINTER_DOWN: {
				// A new pointer takes over the drag, and its x becomes the reference for the next
				// move.
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, index);
				mLastMotionX = x;
				mActivePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}
			case MotionEventCompat.ACTION_POINTER_UP:
				// onSecondaryPointerUp can change the active pointer, so x is re-read for
				// whichever pointer is active afterwards.
				onSecondaryPointerUp(ev);
				mLastMotionX = MotionEventCompat.getX(
						ev,
						MotionEventCompat.findPointerIndex(ev, mActivePointerId));
				break;
			}
			if (needsInvalidate) {
				postInvalidateOnAnimation();
			}
			// Every event that gets past the early returns reports true, so the pager keeps
			// receiving the gesture.
			needsInvalidate = true;
		}
		return needsInvalidate;
	}

	@Override
	protected void completeScroll() {
		super.completeScroll();
	}

	@Override
	public Bitmap loadBitmap(final String path) {
		return super.loadBitmap(path);
	}

	private void zoomInItem(final int position) {
		// A position whose page view is not available yields null, and the method then does
		// nothing.
		final View currentItem = (View) getObjectAt(position);
		if (currentItem != null) {
			final ImageViewTouchBase imageView = (ImageViewTouchBase) currentItem
					.findViewById(R.id.page_item);
			final ImageView mark = (ImageView) currentItem
					.findViewById(R.id.btn_bookmark);
			final RecordPlayView playView = (RecordPlayView) currentItem
					.findViewById(R.id.view_record);
			// The record view's tag must hold a Boolean; a null tag throws when unboxed.
			final boolean hasRecord = ((Boolean) playView.getTag());
			imageView.setAlpha(255);
			mark.setAlpha(255);
			mark.setClickable(true);
			if (hasRecord) {
				playView.applyAlpha(255);
				playView.setClickable(true);
			}
			imageView.setActive(true);
			// Once the zoom ends, the bookmark and record button are moved to match the bitmap's
			// new on-screen rectangle and shown.
			imageView.zoomTo(1.1111112f, 150.0f, new Runnable() {
				public void run() {
					final RectF rect = imageView.getBitmapRect();
					if (rect != null) {
						final MarginLayoutParams params = (MarginLayoutParams) mark
								.getLayoutParams();
						params.leftMargin = (int) (rect.left + mMarkMargin);
						params.topMargin = (int) (rect.top) - 2;// fix offset
						if (hasRecord) {
							final MarginLayoutParams recordParams = (MarginLayoutParams) playView
									.getLayoutParams();
							recordParams.rightMargin = (int) (rect.left + mRecordMargin);
							recordParams.topMargin = (int) (rect.top + mRecordMargin);
							playView.setVisibility(View.VISIBLE);
						}
						mark.setVisibility(View.VISIBLE);
						mark.requestLayout();
					}
				}
			});
			// The flag is set at once, not in the callback, so a zoom-out that follows quickly
			// still runs.
			mCurScaled = true;
		}
	}

	private void zoomOutItem(final int position) {
		final View currentItem = (View) getObjectAt(position);
		// Only a page that was zoomed in is dimmed to alpha 180, made unclickable and zoomed back
		// to 1.0.
		if (currentItem != null && mCurScaled) {
			final ImageViewTouchBase imageView = (ImageViewTouchBase) currentItem
					.findViewById(R.id.page_item);
			final ImageView mark = (ImageView) currentItem
					.findViewById(R.id.btn_bookmark);
			final RecordPlayView playView = (RecordPlayView) currentItem
					.findViewById(R.id.view_record);
			final boolean hasRecord = (Boolean) playView.getTag();
			imageView.setAlpha(180);
			mark.setAlpha(180);
			mark.setClickable(false);
			if (hasRecord) {
				playView.applyAlpha(180);
				playView.setClickable(false);
			}
			imageView.setActive(false);
			imageView.zoomTo(1.0f, 150.0f, new Runnable() {
				public void run() {
					final RectF rect = imageView.getBitmapRect();
					if (rect != null) {
						final MarginLayoutParams params = (MarginLayoutParams) mark
								.getLayoutParams();
						params.leftMargin = (int) (rect.left + mMarkMargin);
						params.topMargin = (int) (rect.top) - 2;// fix offset
						if (hasRecord) {
							final MarginLayoutParams recordParams = (MarginLayoutParams) playView
									.getLayoutParams();
							recordParams.rightMargin = (int) (rect.left + mRecordMargin);
							recordParams.topMargin = (int) (rect.top + mRecordMargin);
							playView.setVisibility(View.VISIBLE);
						}
						mark.setVisibility(View.VISIBLE);
						mark.requestLayout();
					}
				}
			});
			mCurScaled = false;
		}
	}

	@Override
	public void bindBitmap(final Bitmap bitmap, View currentView) {
		// A null bitmap or view leaves the page untouched.
		if (bitmap == null) {
			return;
		}
		if (currentView == null) {
			return;
		}
		final ImageViewTouchBase imageView = (ImageViewTouchBase) currentView
				.findViewById(R.id.page_item);
		final ImageView mark = (ImageView) currentView
				.findViewById(R.id.btn_bookmark);
		final RecordPlayView playView = (RecordPlayView) currentView
				.findViewById(R.id.view_record);
		imageView.setVisibility(View.VISIBLE);
		// The view with id loadProgress is hidden once a bitmap arrives.
		currentView.findViewById(R.id.loadProgress).setVisibility(View.GONE);
		final boolean hasRecord = (Boolean) playView.getTag();
		// Base scale fits the bitmap to 90 percent of the preview width; a 300-pixel preview and a
		// 1000-pixel bitmap give 0.27.
		imageView.setBaseScale(getResources().getDimensionPixelSize(
				R.dimen.view_page_preview_width)
				* 1.0f / bitmap.getWidth()*0.9f);
		// Each page starts dimmed and unclickable like an unselected one.
		imageView.setAlpha(180);
		mark.setAlpha(180);
		mark.setClickable(false);
		if (hasRecord) {
			playView.applyAlpha(180);
			playView.setClickable(false);
		}
		imageView.setShadow(getResources().getDrawable(
				R.drawable.view_page_shadow), mPageShadowSize);
		imageView.setBitmap(bitmap, true, new Runnable() {
			public void run() {
				// The bound page is the current one: highlight it right away
				if (!mCurScaled && ((Integer) mark.getTag()).intValue() == mCurItem) {
					imageView.setAlpha(255);
					mark.setAlpha(255);
					mark.setClickable(true);
					if (hasRecord) {
						playView.applyAlpha(255);
						playView.setClickable(true);
					}
					imageView.setActive(true);
					imageView.zoomIn();
					mCurScaled = true;
				}
				final RectF rect = imageView.getBitmapRect();
				if (rect != null) {
					final MarginLayoutParams params = (MarginLayoutParams) mark
							.getLayoutParams();
					params.leftMargin = (int) (rect.left + mMarkMargin);
					params.topMargin = (int) (rect.top) - 2;// fix offset
					if (hasRecord) {
						final MarginLayoutParams recordParams = (MarginLayoutParams) playView
								.getLayoutParams();
						recordParams.rightMargin = (int) (rect.left + mRecordMargin);
						recordParams.topMargin = (int) (rect.top + mRecordMargin);
					}
					// The bookmark and record button appear 20 milliseconds after their margins
					// are set, on mHandler.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mark.setVisibility(View.VISIBLE);
							if (hasRecord) {
								playView.setVisibility(View.VISIBLE);
							}
							mark.requestLayout();
						}
					}, 20L);
				}
			}
		});
	}

	@Override
	protected void setScrollState(final int newState) {
		// Entering state 1, dragging, with more than one page zooms the current page out so it is
		// not enlarged while moving.
		if (mAdapter.getCount() > 1 && mScrollState != newState
				&& newState == 1 && mCurScaled) {
			zoomOutItem(mCurItem);
		}
		super.setScrollState(newState);
	}

	@Override
	public void setAdapter(final PagerAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	void dataSetChanged() {
		CommonUtil.logInfo(TAG, "dataSetChanged");
		// Clearing the flag first stops a later selection from zooming out a page from before the
		// change, and lets bindBitmap highlight the current page again.
		mCurScaled = false;
		super.dataSetChanged();
	}
}
