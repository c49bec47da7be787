/*
 * Draws a passive scroll indicator. visibleRect is mapped back through the inverse of zoomState's
 * matrix, and its span is scaled by the ratio of the padded view length to totalRect's length. The
 * indicator is drawn as a grey round-capped line or a supplied drawable, and is hidden when it
 * nearly fills the track. fadeAnimation supplies the alpha, and onDraw requests another frame
 * while the fade runs. setZoomState must be called before both rects are set, because onDraw uses
 * zoomState once they exist.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import com.pelrofen.note.engine.element.ViewTransform;

//ScrollView是一个完全没有滚动功能的ScrollView
public class ScrollView extends View {
	protected ViewTransform zoomState;
	protected RectF visibleRect;
	protected RectF totalRect;
	protected int orientation;
	protected Drawable thumbDrawable;
	protected boolean showing=false;
	/**
	 * 12 density-independent units, scaled to pixels in the constructor and used as the line
	 * stroke width.
	 */
	private int thickness=12;
	protected Matrix inverseMatrix=new Matrix();
	private Rect padding=new Rect();
	protected RectF thumbRect=new RectF();
	/**
	 * Animates from 255 to 50; the interpolated value is cast to int and used directly as paint or
	 * drawable alpha over 1500 ms.
	 */
	protected Animation fadeAnimation=new AlphaAnimation(255,50);
	/**
	 * Last drawn thumb start and end along the active axis, in view pixels.
	 */
	protected int start;
	protected int end;
	private Transformation transformation;
	private Paint thumbPaint;

	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fadeAnimation.setDuration(1500);
		transformation=new Transformation();
		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint.setColor(Color.GRAY);
		thumbPaint.setAlpha(50);
		thumbPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		thumbPaint.setStrokeCap(Paint.Cap.ROUND);
		thumbPaint.setStrokeJoin(Paint.Join.ROUND);
		thickness *= getResources().getDisplayMetrics().density;
		thumbPaint.setStrokeWidth(thickness);
	}
	public void setZoomState(ViewTransform state){
		zoomState = state;
	}

	public void setRects(Rect visible,Rect total)
	{
		visibleRect =new RectF(visible);
		totalRect = new RectF(total);
		postInvalidate();
	}

	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
	}

	public void setThumbDrawable(int resId)
	{
		thumbDrawable = getResources().getDrawable(resId);
		thumbDrawable.setAlpha(50);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (orientation==LinearLayout.HORIZONTAL) {
			padding.top = getPaddingTop();
			padding.bottom = h-getPaddingBottom();
		}else{
			padding.left = getPaddingLeft();
			padding.right = w-getPaddingRight();
		}
				
	}
	
	public void startFade(){
		fadeAnimation.start();
		invalidate();
	}
	
	public void fadeTo(int alpha){
		// Stops the fade and sets only the drawable's alpha; the default paint keeps its current
		// alpha.
		fadeAnimation.cancel();
		if(thumbDrawable!=null){
			thumbDrawable.setAlpha(alpha);
		}
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		
	    if (visibleRect==null||totalRect==null) {
            return;
        }

		zoomState.matrix.invert(inverseMatrix);
		
		thumbRect.set(visibleRect);
		
		inverseMatrix.mapRect(thumbRect);
		
		// The transformation is sampled with wall-clock time on each draw.
		fadeAnimation.getTransformation(System.currentTimeMillis(), transformation);
		
		boolean horizontal=orientation==LinearLayout.HORIZONTAL;
		boolean doFading=fadeAnimation.hasStarted()&&!fadeAnimation.hasEnded();
		
	    int width2 = getWidth() - getPaddingLeft() - getPaddingRight();
		int height2 = getHeight() - getPaddingTop() - getPaddingBottom();
		
		int startX,startY,endX,endY;
		

	    
		if(horizontal){
			// Example: total width 2000, mapped thumb 500–1000 and track 800 give startX 200 and
			// endX 400.
			startX = (int)(thumbRect.left / totalRect.width() * width2);
			endX=(int)(thumbRect.right / totalRect.width() * width2);
			// The thumb is shown only while it is shorter than the track minus one thickness.
			showing=endX-startX<width2-thickness;
			startY=thickness/2;
			endY=startY;
			this.start=startX;
			this.end=endX;
			thumbRect.set(startX,(height2-thickness)/2,endX,(height2+thickness)/2);
		}else{
			startY = (int)(thumbRect.top / totalRect.height() * height2);
			endY=(int)(thumbRect.bottom / totalRect.height() * height2);
			showing=endY-startY<height2-thickness;
			startX=thickness/2;
			endX=startX;
			this.start=startY;
			this.end=endY;
			thumbRect.set((width2-thickness)/2,startY,(width2+thickness)/2,endY);
		}
			
		if(showing){
			canvas.save();
			
			if(thumbDrawable==null){//没有设置drawable时，使用默认的样式
	    		if(horizontal){
    				// The line is drawn at the track's midpoint plus thickness/2, via this
    				// translation and startY.
    				canvas.translate(0, height2/2);
    			}else{
    				canvas.translate(width2/2, 0);
    			}
	        	if(doFading){
	        		// Once the fade ends, the paint keeps the last alpha that was set.
	        		thumbPaint.setAlpha((int)transformation.getAlpha());
	    		}
	            canvas.drawLine(startX,startY,endX,endY, thumbPaint);
	        }else{
				thumbDrawable.setBounds((int)thumbRect.left,(int)thumbRect.top,(int)thumbRect.right,(int)thumbRect.bottom);
	    		if(doFading){
	    			thumbDrawable.setAlpha((int)transformation.getAlpha());
	    		}
				thumbDrawable.draw(canvas);
			}
			canvas.restore();
		}
		
		// Keeps requesting frames until the fade finishes.
		if(doFading){
			invalidate();
		}
	}

}
