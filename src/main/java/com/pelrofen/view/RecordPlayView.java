/*
 * Shows a round play icon that swaps to a playing icon while playing. During playback it draws a
 * sweep-gradient wedge growing clockwise from the top by sweepProgress. stopPlayback stops the
 * player and restores the idle icon. It runs on alpha changes, when the view is set to anything
 * but visible, and when the view leaves its window.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.RecordHelper;

public class RecordPlayView extends View {
	private int viewWidth;
	private int viewHeight;

	Drawable idleIcon = getResources().getDrawable(R.drawable.ic_play_record).mutate();
	Drawable playingIcon = getResources().getDrawable(R.drawable.ic_record_playing).mutate();
	/**
	 * Field initializers run before the constructor body, so both icons exist here and the radius
	 * comes from the idle icon's width.
	 */
	private float radius = idleIcon.getIntrinsicWidth() / 2.0f;
	Drawable currentIcon;
	private RectF arcBounds;
	private Paint ringPaint;
	RecordHelper player;
	boolean playing;
	float sweepProgress;
	String title;
	int flags;

	public RecordPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bounds are centered on the origin because onDraw translates the canvas to the view
		// center before drawing.
		idleIcon.setBounds((int)-radius, (int)-radius, (int)radius, (int)radius);
		playingIcon.setBounds((int)-radius, (int)-radius, (int)radius, (int)radius);
		currentIcon = idleIcon;
		arcBounds = new RectF(-radius, -radius, radius, radius);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6);
		ringPaint.setShader(new SweepGradient(0, 0, 0xff8dde3c, 0xff2db200));
		
		setOnClickListener(new ClickHandler(this));
	}


	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(viewWidth / 2, viewHeight / 2);
		if (playing) {
			canvas.save();
			// Rotating by -90 degrees moves angle 0 to the top, so a sweepProgress of 0.25 draws a
			// 90-degree wedge from twelve to three o'clock.
			canvas.rotate(-90);
			canvas.drawArc(arcBounds, 0, 360 * sweepProgress, true, ringPaint);
			canvas.restore();	
		}
		currentIcon.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: the size is the padding plus the current icon plus 12
		// pixels, whatever the parent allows.
		viewWidth = getPaddingLeft() + getPaddingRight() 
				+ currentIcon.getIntrinsicWidth() + 12;
		viewHeight = getPaddingTop() + getPaddingBottom()
				+ currentIcon.getIntrinsicHeight() + 12;
		setMeasuredDimension(viewWidth, viewHeight);
	}


	public void setTitle(String title) {
		this.title = title;
	}
	
	public void applyAlpha(int alpha) {
		// Only the low byte is kept, so 0x1FF becomes 0xFF.
		alpha = alpha & 0xff;
		idleIcon.setAlpha(alpha);
		playingIcon.setAlpha(alpha);		
		stopPlayback();
		invalidate();
	}
	
	public void stopPlayback() {
		// The guard means player is only touched when playback is marked as running.
		if (playing) {
			player.stopPlaying();
			playing = false;
			currentIcon = idleIcon;
			invalidate();
		}	
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != View.VISIBLE) {
			stopPlayback();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {		
		// Stopping before super means this runs while the view is still attached.
		stopPlayback();
		super.onDetachedFromWindow();
	}
}
