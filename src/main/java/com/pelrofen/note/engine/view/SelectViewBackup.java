/*
 * Draws a translucent selection rectangle with four corner handles and a move handle at its top
 * centre. The user resizes it by dragging near an edge or corner, or moves it by dragging inside
 * it. onTouchEvent picks the mode on ACTION_DOWN and keeps it in the hit flags, handleTouched and
 * bodyDragging for the rest of the gesture. It edits selectionRect in view pixels and calls
 * invalidate, so onDraw repaints from that rectangle. Handle and body events are reported to the
 * BoundsCallback with a mode code when one is set, and updateHandles returns the handle drawables
 * to their enabled state and intrinsic bounds.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrofen.note.engine.DrawableIds;
import com.pelrofen.note.engine.NoteUtils;

/**
 * 选择的矩形
 */
public class SelectViewBackup extends View {
	private static final int[] enabledState = new int[] { android.R.attr.state_enabled};
	private static final int[] pressedState = new int[] { android.R.attr.state_pressed };
	
	/**
	 * Static, so the fill style and the alpha of 40 out of 255 are shared by every instance; the
	 * color stays at the Paint default.
	 */
	private static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static Paint highlightPaint;
	static  {
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setAlpha(40);
		fillPaint.setStrokeWidth(5);
		
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setColor(Color.RED);
		highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}
	
	/**
	 * Touch tolerance in dp; the constructor turns it into pixels, and onTouchEvent uses twice
	 * this value as the hit margin around each edge.
	 */
	private int handleSize = 7;
	protected RectF selectionRect = new RectF();
	
	private Drawable topLeftHandle;
	private Drawable topRightHandle;
	private Drawable bottomLeftHandle;
	private Drawable bottomRightHandle;
	private Drawable centerHandle;
	
	private boolean hitLeft; //down
	private boolean hitRight;
	private boolean hitTop;
	private boolean hitBottom;
	
	private boolean handleTouched;  //drag handles
	private boolean bodyDragging; //drag the whole rect
	private int downX; 
	private int downY;
	
	private Matrix matrix = new Matrix();
	private MatrixManager viewConfig = MatrixManager.getInstance();
	
	private BoundsCallback listener; //callback	
	
	public SelectViewBackup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Compound assignment truncates the float product, so with density 1.5 the size becomes 10
		// pixels, not 10.5.
		handleSize *= getResources().getDisplayMetrics().density;
		topLeftHandle = getResources().getDrawable(DrawableIds.selectCorner);
		topRightHandle = getResources().getDrawable(DrawableIds.selectCorner);
		bottomLeftHandle = getResources().getDrawable(DrawableIds.selectCorner);
		bottomRightHandle = getResources().getDrawable(DrawableIds.selectCorner);
		centerHandle = getResources().getDrawable(DrawableIds.selectMove);
		updateHandles();
	}	

	/**
	 * Each handle gets bounds starting at 0,0 at its intrinsic size, so onDraw places it only by
	 * translating the canvas; calling this after a drag also clears any pressed state set during
	 * ACTION_MOVE.
	 */
	public void updateHandles() {
		topLeftHandle.setState(enabledState);
		topLeftHandle.setBounds(0, 0, topLeftHandle.getIntrinsicWidth(),
				topLeftHandle.getIntrinsicHeight());

		topRightHandle.setState(enabledState);
		topRightHandle.setBounds(0, 0, topRightHandle.getIntrinsicWidth(),
				topRightHandle.getIntrinsicHeight());

		bottomLeftHandle.setState(enabledState);
		bottomLeftHandle.setBounds(0, 0, bottomLeftHandle.getIntrinsicWidth(),
				bottomLeftHandle.getIntrinsicHeight());

		bottomRightHandle.setState(enabledState);
		bottomRightHandle.setBounds(0, 0,
				bottomRightHandle.getIntrinsicWidth(),
				bottomRightHandle.getIntrinsicHeight());

		centerHandle.setState(enabledState);
		centerHandle.setBounds(0, 0, centerHandle.getIntrinsicWidth(),
				centerHandle.getIntrinsicHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onDraw(Canvas canvas) {		
		canvas.drawRect(selectionRect, fillPaint);
		// The translations below add up within one save: from the top-left corner the canvas moves
		// by the width to the top-right, by the height to the bottom-right, then back by the width
		// to the bottom-left. The first half-size offset centres every handle on its corner, so
		// for a rect from 100,100 to 300,200 with 20-pixel handles the origin goes 90,90, then
		// 290,90, 290,190 and 90,190.
		canvas.save();
		
		//top-left
		canvas.translate(selectionRect.left - topLeftHandle.getIntrinsicWidth()/2, selectionRect.top - topLeftHandle.getIntrinsicHeight()/2);  
		topLeftHandle.draw(canvas);
		//top-right
		canvas.translate(selectionRect.right - selectionRect.left, 0);
		topRightHandle.draw(canvas);
		//bottom-right
		canvas.translate(0,selectionRect.bottom - selectionRect.top);
		bottomRightHandle.draw(canvas);
		//bottom-left
		canvas.translate(selectionRect.left - selectionRect.right,0);
		bottomLeftHandle.draw(canvas);
		canvas.restore();
		
		//move control
		canvas.save();
		//top-center
		canvas.translate(selectionRect.left + selectionRect.width()/2 - centerHandle.getIntrinsicWidth()/2, selectionRect.top - centerHandle.getIntrinsicHeight()/2);
		centerHandle.draw(canvas);
		canvas.restore();		
	}
	
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		boolean handled = true;
		int viewX = (int)event.getX();
		int viewY = (int)event.getY();
		NoteUtils.logInfo("SelectView", "onTouchEvent");

		int left = (int)selectionRect.left;
		int right = (int)selectionRect.right;
		int top = (int)selectionRect.top;
		int bottom = (int)selectionRect.bottom;
		// Example with handleSize 14: offset is 28, so for a rect with left 100, top 100, right
		// 300, bottom 200, a down at 110,105 sets hitLeft and hitTop and drags the top-left
		// corner. A down at 200,150 sets no flag and lies inside the rectangle, so it starts a
		// body drag.
		int offset = handleSize * 2;
		// The hit flags and drag modes are set only on ACTION_DOWN and are read by every later
		// event of the gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			hitLeft = viewX > (left - offset) && viewX < (left + offset) && viewY > (top - offset) && viewY < (bottom + offset);
			hitRight = viewX > (right - offset) && viewX < (right + offset) && viewY > (top - offset) && viewY < (bottom + offset);
			hitTop = viewY > (top - offset) && viewY < (top + offset) && viewX > (left - offset) && viewX < (right + offset);
			hitBottom = viewY > (bottom - offset) && viewY < (bottom + offset) && viewX > (left - offset) && viewX < (right + offset);
			handleTouched = hitLeft || hitRight || hitTop || hitBottom;			
			//middle mode
			if( !handleTouched && selectionRect.contains(viewX, viewY)) {
				bodyDragging = true;
			}
			
		}
		
		// mode reported to the listener: 0 down, 1 move, 2 up
		int mode = 2;
		if(handleTouched) {
			NoteUtils.logInfo(viewConfig.getMatrix().toString());
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					mode = 0;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					mode = 1;
					//dragged
					if (hitLeft) {
						selectionRect.left = viewX;
					}
					if (hitRight) {
						selectionRect.right = viewX;
					}
					if (hitTop) {
						selectionRect.top = viewY;
					}
					if (hitBottom) {
						selectionRect.bottom = viewY;
					}
					//draged corner
					if(hitLeft && hitTop) {						
						topLeftHandle.setState(pressedState);
					}
					if(hitLeft && hitBottom) {
						bottomLeftHandle.setState(pressedState);
					}
					if(hitRight && hitTop) {
						topRightHandle.setState(pressedState);
					}
					if(hitRight && hitBottom) {
						bottomRightHandle.setState(pressedState);
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					mode = 0;
					break;
				}
				case MotionEvent.ACTION_UP: {
					mode = 2;
					if (hitLeft) {
						selectionRect.left = viewX;
					}
					if (hitRight) {
						selectionRect.right = viewX;
					}
					if (hitTop) {
						selectionRect.top = viewY;
					}
					if (hitBottom) {
						selectionRect.bottom = viewY;
					}
					// Returns every handle to the enabled state after the pressed states set
					// during the move.
					updateHandles();
					break;
				}
				default: {
					mode = 0;
					break;
				}
			}
			
			if(event.getAction() == MotionEvent.ACTION_CANCEL) {
				
			}
			if(event.getAction() == MotionEvent.ACTION_UP) {

			}
			// The listener gets the left, top, width and height read at the start of this event,
			// together with the mode.
			if (listener != null) {	
				NoteUtils.logInfo("SelectView", "onChange");
				listener.onBoundsChanged(left, top, right-left, bottom-top, mode);
			}
			invalidate();
		}
		else if (bodyDragging) { //drag the whole rect
			NoteUtils.logInfo(viewConfig.getMatrix().toString());
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					mode = 0;
					NoteUtils.logInfo("SelectView", "onDown:");
					// The touch point is stored so each later event shifts the rectangle only by
					// the distance moved since the previous event.
					downX = viewX; 
					downY = viewY;
					invalidate();
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					mode = 1;
					NoteUtils.logInfo("SelectView", "onMove:");
					// Example: with downX 50 and a move to 58, the rectangle shifts 8 pixels right
					// and 58 becomes the new reference.
					selectionRect.offset(viewX - downX, viewY - downY);
					downX = viewX;
					downY = viewY;
					invalidate();
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					// Up and cancel both end the body drag and report mode 2, while the handle
					// path reports 0 for cancel.
					mode = 2;
					NoteUtils.logInfo("SelectView", "onUp:");
					selectionRect.offset(viewX - downX, viewY - downY);
					bodyDragging = false;
					invalidate();
					break;
				}
				default: {
					mode = 0;
					break;
				}
			}
			if (listener != null) {				
				listener.onBoundsChanged(left, top, right-left, bottom-top, mode);
			}
		}
		else {
			// Returning false for a down outside the rectangle and its margins leaves the gesture
			// to other views, and this view then gets no further events from it.
			handled = false;
		}
		return handled;
	}

}
