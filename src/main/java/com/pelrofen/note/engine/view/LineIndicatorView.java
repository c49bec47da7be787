/*
 * Darkens clipArea, when it is set, with a translucent wash, and removes itself from layout on a
 * touch without consuming it.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LineIndicatorView extends View {
    private Animation fadeInAnimation = new AlphaAnimation(0f, 150f);

    Animation fadeOutAnimation;
    private RectF clipArea;
    private Transformation transformation;
    private Paint indicatorPaint;

    public LineIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fade-in lasts 150 ms and reports to a FadeOutListener holding this view; the
        // fade-out lasts 200 ms.
        fadeInAnimation.setDuration(150);
        fadeInAnimation.setAnimationListener(new FadeOutListener(this));
        fadeOutAnimation = new AlphaAnimation(150f, 0f);
        fadeOutAnimation.setDuration(200);
        transformation = new Transformation();
        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.GRAY);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setAlpha(100);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (clipArea != null) {
            // Saving and restoring keeps the clip from limiting later drawing on this canvas.
            canvas.save();
            canvas.clipRect(clipArea);
            canvas.drawARGB(100, 25, 25, 25);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // GONE also gives up the view's layout space, and returning false lets the event go on to
        // other views.
        setVisibility(View.GONE);
        return false;
    }
}
