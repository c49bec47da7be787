/*
 * Wraps one content ViewGroup, usually a list, and animates the reordering of its children while
 * something is dragged over them. When a drag starts, each child gets an AnimItem built after its
 * drawing cache. Drag locations become positions through the callback or through negative edge
 * codes, and a new position posts a handler message after a 250 ms hold. startTransition
 * recomputes the items' end points, reports the move to the callback and starts a timer, and
 * updateTransit interpolates every item by a fraction. offset holds the list's first visible
 * position and turns adapter positions into child indices.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class TransitionWrapper extends FrameLayout implements AbsListView.OnScrollListener, DragEventListener {
	int animDuration = 250;
	/**
	 * firstPos, currentPos and targetPos are adapter positions, and -1 means no drag is in
	 * progress. lastPos is the latest position under the pointer.
	 */
	int firstPos = -1;
	int lastPos = -1;
	int currentPos = -1;
	int targetPos = -1;
	private TransitionCallback callback;
	/**
	 * Edge band width before density scaling in the constructors.
	 */
	private int edgeSize = 40;
	ViewGroup contentGroup;
	int offset = 0;
	private boolean animEnabled = false;
	boolean animating = false;
	boolean dragging = false;
	boolean edgeScrolling = false;
	protected ArrayList<AnimItem> animItems = new ArrayList<AnimItem>();
	private CountDownTimer animTimer;
	private DragController dragController;
	private int flags;
	final Handler handler = new AnimationHandler(this);
	View draggedView;
	int scrollDelay;
	
	public TransitionWrapper(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The int is multiplied by the float density and truncated, so 40 at density 1.5 becomes
		// 60 pixels.
		edgeSize *= dm.density;
	}

	public TransitionWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		edgeSize *= dm.density;
	}
	
	private void initController() {
		dragController = new DefaultDragController(this, contentGroup); 
		dragController.setDragEventListener((DragEventListener)this);
		dragController.setActive(true);
		// Dragging follows animEnabled, so a callback set before the content group still enables
		// it.
		dragController.setDragEnabled(animEnabled);
	}
	
	public void addFlags(int flags) {
		this.flags |= flags;
	}
	
	public void setAnimEnabled(boolean enabled) {
		animEnabled = enabled;
		if (dragController != null) {
			dragController.setDragEnabled(enabled);
		}
	}

	public void setContentGroup(ViewGroup contentLayout) {
		contentGroup = contentLayout;
		if (contentGroup instanceof AbsListView) {
			((AbsListView) contentGroup).setOnScrollListener(this);
		}
		// Earlier children are dropped, so the given layout becomes the only child.
		removeAllViews();
		addView(contentLayout);
		initController();
	}
	
	public void setOffset(int offset) {
		this.offset = offset;
	} 
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	// Adopts the first child inflated from XML, but only while no content group has been set.
    	if ((getChildCount() > 0) && (contentGroup == null)) {
    		contentGroup = (ViewGroup) getChildAt(0);
    		if (contentGroup instanceof AbsListView) {
    			((AbsListView) contentGroup).setOnScrollListener(this);
    		}
    		initController();
    	}
    	super.onLayout(changed, left, top, right, bottom);
    }

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Log.d("TransitionWrapper", "dispatchDraw");
		// Reads as (!dragging && !animating) || edgeScrolling: the real children draw when idle or
		// while edge scrolling, and snapshots draw otherwise.
		if (!dragging && !animating || edgeScrolling) {
			super.dispatchDraw(canvas);
		} else {
			drawAnimation(canvas);
		}
	}
	
	private void drawAnimation(Canvas canvas) {
		Log.d("TransitionWrapper", "drawAnimation>>>" + "oldPos:" + (currentPos - offset) + ",mOffset:" + offset);
		for (int i=0; i < animItems.size(); i++) {
			// The slot at currentPos - offset is skipped, leaving a gap where the dragged item
			// sits. After shiftItems, that index holds the moved item.
			if (i != (currentPos - offset)) {
				animItems.get(i).draw(canvas);
			}
		}		
	}
	
	protected Bitmap captureView(View view) { 
		return null;
	}
	
	protected void startTransition() {
		// initAnimItems must capture the children's current positions before calculateAnimItems
		// runs. currentPos may only change afterwards, because the shift reads it.
		if (currentPos != targetPos) {
			animating = true;
			initAnimItems();
			calculateAnimItems();
			int oldPos = currentPos;
			currentPos = targetPos;
			if (callback != null) {
				callback.onItemMoved(oldPos, targetPos);
			}
			animTimer = new TransitionTimer(this, animDuration, 20L);
			animTimer.start();
		}
	}

	
	protected  void updateTransit(float percent) {
		for (AnimItem item : animItems) {
			int dx = item.endX - item.startX, dy = item.endY - item.startY;
			// Linear interpolation: start 0, end 100 and percent 0.3 give 30.
			item.currentX = item.startX + (int) (dx * percent);
			item.currentY = item.startY + (int) (dy * percent);			
			// On completion the end becomes the new start, so the next transition begins from the
			// settled spot.
			if (percent == 1.0f) {
				item.currentX = item.startX = item.endX;
				item.currentY = item.startY = item.endY;
			}
		}		
		Log.d("TransitionWrapper", "onTransit percent:" + percent);
		invalidate();
	}
	
	private void calculateAnimItems() {
		Log.d("TransitionWrapper", "calAnimItems>>>" 
				+ "mOldPos:" + currentPos + ",mNewPos:" + targetPos 
				+ ",mOffSet:" + offset + ",src:" + animItems.toString());
		
		shiftItems(currentPos - offset, targetPos - offset);
		
		Log.d("TransitionWrapper", "calAnimItems>>>result:" + animItems.toString());
	}
	
	// Each item between the two positions moves to its neighbour's start point,
	// and the moved item takes the target position in the list.
	private void shiftItems(int oldPos, int newPos) {
		// Take items A B C D with oldPos 1 and newPos 3: C ends at B's start, D at C's start and B
		// at D's start. The list then becomes A C D B.
		if ((oldPos == newPos) || (newPos < 0)) {
			return;
		} else if (oldPos < newPos) {
			// A dragged item scrolled above the visible rows has a negative index and is treated
			// as row 0.
			if (oldPos < 0) {
				oldPos = 0;
			}
			for (int i = oldPos + 1; i <= newPos; ++i) {
				AnimItem curItem = animItems.get(i);
				AnimItem preItem = animItems.get(i - 1);
				curItem.endX = preItem.startX;
				curItem.endY = preItem.startY;
			}
		} else {
			// Likewise, an index past the visible rows is treated as the last row.
			if (oldPos >= animItems.size()) {
				oldPos = animItems.size() - 1;
			}
			for (int i = newPos; i < oldPos; ++i) {
				AnimItem curItem = animItems.get(i);
				AnimItem nextItem = animItems.get(i + 1);
				curItem.endX = nextItem.startX;
				curItem.endY = nextItem.startY;							
			}
		}
		AnimItem oldItem = animItems.get(oldPos);
		AnimItem newItem = animItems.get(newPos);
		oldItem.endX = newItem.startX;
		oldItem.endY = newItem.startY;
		animItems.remove(oldPos);
		animItems.add(newPos, oldItem);			
	}
	
	final void initAnimItems() {
		for (AnimItem item : animItems) {
			// Bitmaps from the previous snapshot set are recycled before the list is refilled.
			item.bitmap.recycle();
		}
		animItems.clear();
		for (int i = 0; i < contentGroup.getChildCount(); ++i) {
			View child = contentGroup.getChildAt(i);
			// The cache is built before each AnimItem is made. Start and end are both the child's
			// current corner, so items stay still until shiftItems sets new ends.
			child.setDrawingCacheEnabled(true);
			child.buildDrawingCache();
			AnimItem item = new AnimItem(this, child, child.getLeft(), child.getTop(), 
					child.getLeft(), child.getTop());					
			animItems.add(item);
		}
		Log.d("TransitionWrapper", "initAnimItems>>>count:" + animItems.size());
	}


	private void scheduleDragHold() {
		// Message 1 is posted after 250 ms. onDrag cancels it whenever the pointer reaches another
		// position, so it only arrives for a position held that long.
		handler.sendEmptyMessageDelayed(1, 250);
	}
	
	private void scheduleScrollTo(int target) {
		// Message 2 carries the edge code as its object and arrives after 150 ms.
		handler.sendMessageDelayed(handler.obtainMessage(2, target), 150);
		scrollDelay = 100;
	}

	private void cancelScheduled() {
		handler.removeMessages(1);
		handler.removeMessages(2);
	}
	
	final boolean canMove(int oldPos, int newPos) {
		// Without a callback, no move is allowed.
		return callback != null ? callback.canMove(oldPos, newPos) : false;
	}
	
	final void setDraggedVisibility(int visibility) {
		if (draggedView != null) {
			draggedView.setVisibility(visibility);
		}
	}
	protected int getPositionAt(MotionEvent ev) {
		// Flag 0x1000 enables the left and right edge bands, and 0x2000 the top and bottom ones.
		boolean withLeftRightEdge = (flags & 0x1000) != 0;
		boolean withTopBottomEdge = (flags & 0x2000) != 0;
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		Rect edgeRect = new Rect();
		int width = contentGroup.getMeasuredWidth();
		int height = contentGroup.getMeasuredHeight();

		// The left and right bands are checked first, so a corner reports -2 or -4 rather than -3
		// or -5.
		if (withLeftRightEdge) {
			edgeRect.set(0, 0, edgeSize, height);
			if (edgeRect.contains(x, y)) {
				return -2;
			}
			edgeRect.set(width - edgeSize, 0, width, height);
			if (edgeRect.contains(x, y)) {
				return -4;
			}
		}
		if (withTopBottomEdge) {
			edgeRect.set(0, 0, width, edgeSize);
			if (edgeRect.contains(x, y)) {
				return -3;
			}
			edgeRect.set(0, height - edgeSize, width, height);
			if (edgeRect.contains(x, y)) {
				return -5;
			}
		}
		// Without a callback there is no position, which is reported as -1, the same value onDrag
		// treats as no edge.
		return (callback != null) ? callback.pointToPosition(ev) : -1;
	}

	@Override
	public boolean onDrag(View view, int event, MotionEvent ev) {
		Log.d("TransitionWrapper", "onDrag>>>" + event);
		switch (event) {
			case DragEvent.ACTION_DRAG_LOCATION: {
				dragging = true;
				// Locations are ignored while a transition runs, so targetPos stays fixed until it
				// ends.
				if (!animating) {
					int newPos = getPositionAt(ev);
					Log.d("TransitionWrapper", "ACTION_DRAG_LOCATION:" + newPos);
					if (newPos < 0) {
						if (newPos != -1) {
							// Only the first location inside an edge band acts: it re-shows any
							// earlier dragged view, hides the child at currentPos and schedules
							// the scroll.
							if (!edgeScrolling) {
								edgeScrolling = true;
								setDraggedVisibility(View.VISIBLE);
								draggedView = contentGroup.getChildAt(currentPos - offset);
								setDraggedVisibility(View.INVISIBLE);
								invalidate();
								cancelScheduled();
								scheduleScrollTo(newPos);
							}
						} else if (edgeScrolling) {
							edgeScrolling = false;
						}
						break;
					}
					if (edgeScrolling) {
						edgeScrolling = false;
					}
					// The first valid position only records where the drag began.
					if (firstPos == -1) {
						firstPos = newPos;
						currentPos = newPos;
						break;
					}
					lastPos = newPos;
					// A new position cancels pending messages and restarts the hold delay.
					if (lastPos != targetPos) {
						cancelScheduled();		
						targetPos = lastPos;
						scheduleDragHold();
					}
				}
				break;
			}
			case DragEvent.ACTION_DRAG_STARTED: {
				// Snapshots are taken at drag start so drawAnimation has items before any
				// transition.
				initAnimItems();
				if (callback != null) {
					callback.onDragStarted();
				}
				break;
			}
			case DragEvent.ACTION_DROP: {
				break;
			}
			case DragEvent.ACTION_DRAG_ENDED: {
				cancelScheduled();
				edgeScrolling = false;
				dragging = false;
				setDraggedVisibility(View.VISIBLE);
				// If a transition is still running, the positions and the dragged view are kept
				// for it.
				if (!animating) {
					lastPos = -1;
					currentPos = -1;
					firstPos = -1;
					targetPos = -1;		
					draggedView = null;
				}
				invalidate();
				break;
			}
		}
		return true;
	}

	public void setCallback(TransitionCallback callback) {
		this.callback = callback;
		// Animation, and with it dragging, is enabled exactly when a callback is set.
		if (this.callback != null) {
			setAnimEnabled(true);
		} else {
			setAnimEnabled(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With first visible 10 and 5 rows visible, the dragged view is hidden only while
		// currentPos is 10 to 14.
		offset = firstVisibleItem;
		if ((currentPos >= offset) && (currentPos <= (offset + visibleItemCount - 1))) {
			setDraggedVisibility(View.INVISIBLE);
		} else {
			setDraggedVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
