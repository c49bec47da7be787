package com.pelrofen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A page image that can be zoomed and panned. At scale 1 the bitmap sits at its base size,
 * centred: fitted to the view, or at the base scale; the user's zoom and pan come on top and keep
 * the bitmap on the screen. An optional shadow frames the bitmap.
 */
public class ImageViewTouchBase extends ImageView {
    /**
     * Ceiling for the user's zoom, on top of the base size.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * baseMatrix fits and centres the bitmap, suppMatrix holds the user's zoom and pan, and
     * displayMatrix is base followed by supp.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    /**
     * Scratch array that getScale overwrites on each call.
     */
    private final float[] values = new float[9];
    private Bitmap bitmap;
    private Runnable onLayout;
    private float minZoom = 1f;
    private float baseScale = 1f;
    private boolean fitToScreen;
    private boolean active;
    private Drawable shadow;
    private int shadowSize;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only MATRIX scaling makes setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    public void setFitToScreen(boolean fitToScreen) {
        this.fitToScreen = fitToScreen;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setShadow(Drawable shadow, int size) {
        this.shadow = shadow;
        this.shadowSize = size;
        invalidate();
    }

    public void setImage(Bitmap bitmap, boolean reset) {
        setBitmap(bitmap, reset, null);
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean reset, Runnable done) {
        setBitmap(bitmap, reset, done);
    }

    /**
     * Shows the bitmap at its base size; a reset drops the user's zoom. done runs once the bitmap
     * is in place, after the view's layout when it has no size yet.
     */
    public void setBitmap(final Bitmap bitmap, final boolean reset, final Runnable done) {
        // With no width yet, the fit scale and the centring would use a zero size, so the call
        // waits for layout. Only the latest call waits: another before layout replaces it.
        if (getWidth() <= 0) {
            onLayout = new Runnable() {
                @Override
                public void run() {
                    setBitmap(bitmap, reset, done);
                }
            };
            return;
        }
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            // For a 1080x1920 view and a 600x800 bitmap, the scale is min(1.8, 2.4) = 1.8. The
            // bitmap becomes 1080x1440 and is moved (0, 240) to centre it.
            float scale = fitToScreen
                    ? Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight())
                    : baseScale;
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                    (getHeight() - bitmap.getHeight() * scale) / 2);
        }
        // Without a reset, the old zoom and pan stay on top of the new base.
        if (reset) {
            suppMatrix.reset();
        }
        applyMatrix();
        if (done != null) {
            done.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (onLayout != null) {
            // Cleared before running, because a run that still finds no width sets a new pending
            // call, and that call must survive.
            Runnable pending = onLayout;
            onLayout = null;
            pending.run();
        }
    }

    /**
     * This is the user's zoom only, relative to the base size. Reading MSCALE_X is enough while
     * every scale is uniform and nothing rotates.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale) {
        zoomTo(scale);
    }

    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Each step is 25%, and zoomTo clamps the result.
     */
    public void zoomIn() {
        zoomTo(getScale() * 1.25f);
    }

    /** Zooms about the point, within the minimum zoom and four times the base size. */
    public void zoomTo(float scale, float centerX, float centerY) {
        // A request of 5 becomes 4, and one below minZoom becomes minZoom.
        scale = Math.max(minZoom, Math.min(MAX_ZOOM, scale));
        // The factor is taken relative to the current zoom: going from 2 to 3 posts a factor of
        // 1.5.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, centerX, centerY);
        // keepOnScreen rebuilds displayMatrix from the new suppMatrix before it measures, and
        // applyMatrix rebuilds it again after the correction.
        keepOnScreen();
        applyMatrix();
    }

    /** Zooms about the centre; then runs done, after the given time. */
    public void zoomTo(float scale, float durationMs, Runnable done) {
        zoomTo(scale);
        if (done != null) {
            // The zoom itself is immediate; the duration only delays done.
            postDelayed(done, (long) durationMs);
        }
    }

    /**
     * Pans by dx, dy as far as the bitmap allows and returns the part it could not take, turned
     * the way the pages lie: x above 0 when the bitmap's right edge is showing and the finger goes
     * on to the left.
     */
    public PointF panBy(float dx, float dy) {
        // This reflects displayMatrix as of the last applyMatrix.
        RectF before = getBitmapRect();
        suppMatrix.postTranslate(dx, dy);
        keepOnScreen();
        applyMatrix();
        RectF after = getBitmapRect();
        // Without a bitmap the translation still goes into suppMatrix, but nothing is reported.
        if (before == null || after == null) {
            return null;
        }
        // If dx is -100 and the bitmap moved only -30, the result's x is -(-100 + 30) = 70.
        return new PointF(-(dx - (after.left - before.left)), -(dy - (after.top - before.top)));
    }

    /** The bitmap's place in the view, or null without a bitmap. */
    public RectF getBitmapRect() {
        if (bitmap == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Relies on displayMatrix being current; keepOnScreen and applyMatrix refresh it.
        displayMatrix.mapRect(rect);
        return rect;
    }

    // A bitmap larger than the view may not leave a gap at its edges; a smaller one stays centred.
    private void keepOnScreen() {
        // The rect must include the new suppMatrix before it is clamped.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float dx = center(rect.left, rect.right, getWidth());
        float dy = center(rect.top, rect.bottom, getHeight());
        // The correction is in view pixels, so it is posted after the zoom and pan.
        suppMatrix.postTranslate(dx, dy);
    }

    /**
     * Returns the shift along one axis. For a size of 1000, a 100..700 span shifts by 200 - 100 =
     * 100 and ends up centred. A 50..1550 span shifts by -50, and a -600..900 span shifts by 100.
     */
    private static float center(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    private void applyMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = getBitmapRect();
        if (shadow != null && rect != null) {
            // The shadow reaches shadowSize beyond each edge. It is drawn before super, so the
            // bitmap covers its middle.
            shadow.setBounds((int) rect.left - shadowSize, (int) rect.top - shadowSize,
                    (int) rect.right + shadowSize, (int) rect.bottom + shadowSize);
            shadow.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
