/*
 * Draws a draggable panel drawable, plus a handle beside it when opened, over an optional overlay
 * layer. The panel's horizontal centre splits the view: clipRect runs from that centre to the
 * right edge, and a RectF copy is passed to the layout listener whenever it changes. Each touch
 * goes to the GestureDetector (with TowTapListener) first; only events it does not consume drive
 * dragging. While opened, moves slide the panel between half and five-sixths of the width. open
 * and close swap drawables, resize the panel by the drawable size difference, and notify the state
 * listener.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.pelrofen.note.engine.DrawableIds;

public class NewTowView extends View {
	
	
	
	 /**
	  * 100 in density-independent units, scaled to pixels in the constructor: 200 px at density 2.
	  */
	 private int threshold = 100;
	private WritingCallback stateListener;

    private RectCallback layoutListener;
    ScaleMinCallback swipeListener;

	private GestureDetector.OnGestureListener gestureListener = new TowTapListener(this);
	private GestureDetector gestureDetector;
    boolean opened;
    boolean openable = true;
	boolean dragging;
	boolean handleVisible = true;
	/**
	 * Drawables are loaded at construction, and the panel rect takes the closed drawable's size.
	 */
	private Drawable openedDrawable = getResources().getDrawable(DrawableIds.OPENED_TOW);
	private Drawable closedDrawable = getResources().getDrawable(DrawableIds.CLOSED_TOW);
	
	private Drawable handleDrawable = getResources().getDrawable(DrawableIds.HANDLE_TOW);
	private Drawable currentDrawable = closedDrawable;
    private static Paint dividerPaint = new Paint();

    
    static {
        dividerPaint.setColor(0x909ACD32);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(4);
    }
    
    Rect panelRect = new Rect(0, 0, currentDrawable.getIntrinsicWidth(),
			currentDrawable.getIntrinsicHeight());
    Rect handleRect = new Rect(0, 0, handleDrawable.getIntrinsicWidth(),
			handleDrawable.getIntrinsicHeight());
	/**
	 * Size differences between the opened and closed drawables, used to grow or shrink the panel
	 * symmetrically.
	 */
	private float openWidthDelta;
	private float openHeightDelta;
	private int lastX;
	private Rect clipRect = new Rect();
	/**
	 * Fraction of the width covered by clipRect; 0 means not yet set, and onLayout then uses 0.25.
	 */
	private float ratio;
	private DrawableLayer overlay;
	

	public NewTowView(Context context,AttributeSet attributeSet)
	{
		super(context,attributeSet);
		threshold *= getResources().getDisplayMetrics().density;
		openWidthDelta = openedDrawable.getIntrinsicWidth()- closedDrawable.getIntrinsicWidth();
		openHeightDelta = openedDrawable.getIntrinsicHeight()- closedDrawable.getIntrinsicHeight();
		gestureDetector = new GestureDetector(context, gestureListener);
		setClickable(true);
	}
	

    @Override
    protected void onLayout(boolean changed,int left,int top,int right,int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (ratio == 0){
        	ratio = 0.25f;
        }
        // Places the panel centre at an absolute position, so repeated layouts give the same
        // result. Example: width 1000, ratio 0.25 and centre 50 give an offset of 700, putting the
        // centre at 750.
        int delta = (int)((1-ratio)*getWidth() - panelRect.centerX());
        panelRect.offset(delta, 0);

        // The handle sits directly left of the panel, top-aligned with it.
        handleRect.set(panelRect.left-handleRect.width(), panelRect.top,
                panelRect.left, panelRect.top+handleRect.height());
        clipRect.set(panelRect.centerX(), top, right, bottom);
        if (layoutListener !=null) {
            layoutListener.onRectChanged(getClipRect());
        }
    }
	public void setOverlay(DrawableLayer layer) {
		overlay = layer;
	}
	@Override
	public void onDraw(Canvas canvas) {
		if (overlay != null){
			overlay.drawOn(canvas);
		}
		if (opened){
			// The divider runs at the clip boundary from the panel's bottom edge down, only while
			// opened.
			canvas.drawLine(clipRect.left, panelRect.bottom, clipRect.left, clipRect.bottom, dividerPaint);
		}
		
		currentDrawable.setBounds(panelRect);
		currentDrawable.draw(canvas);
		if(handleVisible&&opened&&openable){
				handleDrawable.setBounds(handleRect);
				handleDrawable.draw(canvas);
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = true;

		int x = (int) event.getX();
		int y = (int) event.getY();

		// The switch runs only for events the gesture detector did not consume.
		if (!gestureDetector.onTouchEvent(event))
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if (panelRect.contains(x, y))
				{
					lastX = x;
					// A drag can start while closed, but moves have no effect until opened.
					dragging = true;
				}else if (handleRect.contains(x, y)){
					// 按在把手上也视为已处理
				}else{
					handled = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging)
					dragging = false;
				else
					handled = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging&&opened)
				{
					int delta = x - lastX;
				
                    panelRect.offset(delta, 0);

                    // Clamps the centre to the range from getMinX to getMaxX. For width 1000 that
                    // range is 500 to 833.
                    if (panelRect.centerX()<getMinX()) {
                        int w = panelRect.width();
                        panelRect.left = getMinX() - w/2;
                        panelRect.right = panelRect.left + w;
                    } else if (panelRect.centerX()> getMaxX()) {
                        int w = panelRect.width();
                        panelRect.left = getMaxX() -w/2;
                        panelRect.right = panelRect.left + w;
                    }
                    handleRect.set(panelRect.left-handleRect.width(), panelRect.top,
                            panelRect.left, panelRect.top+handleRect.height());

                    clipRect.left = Math.min(panelRect.centerX(),getMaxX());
                    clipRect.top = 0;
                    clipRect.right = getWidth();
                    clipRect.bottom = getHeight();
                    // Example: panel centre 700 with width 1000 gives a clipRect from 700, so
                    // ratio is 300 / 1000 = 0.3; later layouts reuse this ratio.
                    ratio = clipRect.width()*1.0f/getWidth();
                    if (layoutListener != null) {
                    	layoutListener.onRectChanged(getClipRect());

                    }
					// lastX advances only on handled moves, so each delta is measured from the
					// previous move.
					lastX = x;
                    invalidate();

				}
				else
					handled = false;
				break;
			default:
				handled = false;
				break;
			}
		return handled;
	}

	public void open()
	{
        // Only works when openable is set and the panel is closed; close mirrors this guard.
        if (!openable || opened) {
            return;
        }
		opened = true;
		currentDrawable = openedDrawable;

		// The compound assignments on int fields truncate the half-delta. Example: an even delta
		// of 30 moves each side by 15.
		panelRect.left -= openWidthDelta / 2f;
		panelRect.right += openWidthDelta / 2f;
		panelRect.bottom += openHeightDelta;
		handleRect.set(panelRect.left-handleRect.width(), panelRect.top,
				panelRect.left, panelRect.top+handleRect.height());
		
		invalidate();
        if (stateListener !=null) {
            stateListener.onWritingToggled(true);
        }
	}

	public void close()
	{
        if (!openable || !opened) {
            return;
        }

		opened = false;
		currentDrawable = closedDrawable;
 
		panelRect.left += openWidthDelta / 2f;
		panelRect.right -= openWidthDelta / 2f;
		panelRect.bottom -= openHeightDelta;
		handleRect.set(panelRect.left-handleRect.width(), panelRect.top,
				panelRect.left, panelRect.top+handleRect.height());

		invalidate();
        if (stateListener !=null) {
            stateListener.onWritingToggled(false);
        }
	}
    public void setHandleVisible(boolean isVisible) {
    	handleVisible=isVisible;
    }

    public void setOpenable(boolean openable) {
        this.openable = openable;
    }
    
    private int getMaxX() {
        // Five-sixths of the width, truncated: 1000 gives 833.
        return (int) (getWidth() - getWidth() * (1 / 6f));
    }
	private int getMinX() {
		return getWidth()/2;
	}
    public RectF getClipRect() {
        // Returns a new copy on each call, so callers cannot change clipRect.
        return new RectF(clipRect);
    }

    public void setLayoutListener(RectCallback layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void setStateListener(WritingCallback stateListener) {
        this.stateListener = stateListener;
    }
    public void setSwipeListener(ScaleMinCallback listener) {
        swipeListener = listener;
    }
    	
	
	
	
}
