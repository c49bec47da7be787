/*
 * A view pager whose pages are zoomable images. Every touch goes first to a pinch detector and
 * then to a gesture detector, and only then to normal paging. Pinch, double-tap and scroll
 * gestures are passed to an OnScaleListener along with the object for the current page. When the
 * page changes or a zoom is in progress, the pager resets or hides each page's bookmark and record
 * views. As the bitmap loader for its pages, it decodes each image at a bounded size, shows a
 * progress view until the image arrives, and then places the overlays against the drawn bitmap.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.BitmapLoadCallback;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.view.ImageViewTouchBase;
import com.pelrofen.view.RecordPlayView;
import com.pelrofen.view.ScaleGestureDetector;
import com.pelrofen.view.ScaleGestureListener;

public class FixedViewPager extends CustomViewPager implements BitmapLoadCallback<String>  {
    private static final String TAG = "FixedViewPager";

    protected GestureDetector mGestureDetector;
    protected ScaleGestureDetector mScaleGestureDetector;
    protected Handler mHandler = new Handler();

    /**
     * Both stay 0 until setSpecBmpSize is called. While they are 0, loadBitmap skips the spec
     * branch and bindBitmap uses a minimum zoom of 1.
     */
    protected int mSpecWidth;
    protected int mSpecHeight;
    protected int mImageWidth;
    protected int mImageHeight;
    protected int mMarkMargin;
    protected int mRecordMargin;
    protected int mPageShadowSize;
    protected OnScaleListener mScaleListener;
    /**
     * Returning true from onScaleBegin lets the detector keep sending onScale for the rest of the
     * pinch. onScale reports the gesture as consumed only when a listener is set and that listener
     * returns true.
     */
    private ScaleGestureListener mScaleGestureListener = new ScaleGestureListener() {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            AnalyticsHelper.trackEvent(getContext(), "ViewNoteFragment", "Scale Action", "ViewNoteFragment Scale Item", 0);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return mScaleListener != null ? mScaleListener.onScale(FixedViewPager.this, detector, getObjectAt(mCurItem)) : false;
        }
    };

    public FixedViewPager(Context context) {
        super(context);
        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        mGestureDetector = new GestureDetector(context, new MyGestureListener(this));
        mImageWidth = context.getResources().getDimensionPixelSize(R.dimen.preview_image_width);
        mImageHeight = context.getResources().getDimensionPixelSize(R.dimen.preview_image_height);
        mMarkMargin = context.getResources().getDimensionPixelSize(R.dimen.bookmark_margin_left);
        mRecordMargin = context.getResources().getDimensionPixelSize(R.dimen.view_record_margin);
    }

    /**
     * Unlike the one-argument constructor, this one also reads the page shadow size and sets a
     * 10px page margin. With the other constructor, mPageShadowSize stays 0.
     */
    public FixedViewPager(Context context, AttributeSet atts) {
        super(context, atts);
        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
        mGestureDetector = new GestureDetector(context, new MyGestureListener(this));
        mImageWidth = context.getResources().getDimensionPixelSize(R.dimen.preview_image_width);
        mImageHeight = context.getResources().getDimensionPixelSize(R.dimen.preview_image_height);
        mMarkMargin = context.getResources().getDimensionPixelSize(R.dimen.bookmark_margin_left);
        mRecordMargin = context.getResources().getDimensionPixelSize(R.dimen.view_record_margin);
        mPageShadowSize = context.getResources().getDimensionPixelSize(R.dimen.page_shadow_size);
        setPageMargin(10);
    }

    public void setOnScaleListener(OnScaleListener listener) {
        mScaleListener = listener;
    }

    /**
     * Returns the page object stored for the given position, or null if there is none.
     */
    public Object getObjectAt (int position) {
        CustomViewPager.ItemInfo ii = infoForPosition(position);
        return (ii != null) ? ii.object : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pinch detector gets the first chance at the event. The gesture detector sees it only
        // when the pinch detector does not consume it.
        boolean result = mScaleGestureDetector.onTouchEvent(ev);
        if (!result) {
            result = mGestureDetector.onTouchEvent(ev);
        }

        // ACTION_DOWN always reaches the pager, so paging sees the start of every gesture. Any
        // later event that a detector consumed is held back from paging, which stops a pinch or
        // pan from also swiping pages.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || !result) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean ret = true;
        switch (action & MotionEvent.ACTION_MASK) {
            // When a second finger touches down, the pager settles back smoothly onto the current
            // item instead of dragging. The event is then reported as handled and is not passed on
            // to the pager.
            case MotionEvent.ACTION_POINTER_DOWN:
                setCurrentItemInternal(mCurItem, true, true);
                break;
            default:
                ret = super.onTouchEvent(ev);
        }
        return ret;
    }

    @Override
    void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        // This looks at the page that is showing now, before the move. Its view can be null when
        // nothing is bound at that position.
        View view = (View) getObjectAt(mCurItem);
        if (view != null) {
            ImageViewTouchBase iv = (ImageViewTouchBase) view.findViewById(R.id.page_item);
            // Leaving for another page resets the old page: the bookmark is shown again, zoom
            // returns to 1, and a recording flagged in the record view's Boolean tag is shown and
            // stopped.
            if (mCurItem != item) {
                view.findViewById(R.id.btn_bookmark).setVisibility(VISIBLE);
                iv.zoomTo(1);
                setEnable(true);
                RecordPlayView playView = (RecordPlayView)view.findViewById(R.id.view_record);
                boolean hasRecord = (Boolean)playView.getTag();
                if (hasRecord) {
                    playView.setVisibility(VISIBLE);
                    playView.stopPlayback();
                }
            } else if (iv.getScale() > 1) {
                view.findViewById(R.id.btn_bookmark).setVisibility(INVISIBLE);
                view.findViewById(R.id.view_record).setVisibility(GONE);
                setEnable(false);
            }
        }
        super.setCurrentItemInternal(item, smoothScroll, always, velocity);
    }



    @Override
    public Bitmap loadBitmap(String path) {
        Bitmap bmp = null;
        // The preview dimensions come first. The size from setSpecBmpSize is used only if a
        // preview dimension resolves to 0. With no usable size at all, the bitmap is decoded at
        // full size.
        if (mImageWidth > 0 && mImageHeight > 0) {
            bmp = CommonUtil.decodeSampledBitmap(path, mImageWidth, mImageHeight);
        } else if (mSpecWidth > 0 && mSpecHeight > 0) {
            bmp = CommonUtil.decodeSampledBitmap(path, mSpecWidth, mSpecHeight);
        } else {
            bmp = CommonUtil.decodeBitmap(path);
        }
        return bmp;
    }

    public void setSpecBmpSize(int width, int height) {
        mSpecWidth = width;
        mSpecHeight = height;
    }

    @Override
    public void bindDefault(View view) {
        // This shows the progress view and hides the image until bindBitmap replaces them.
        view.findViewById(R.id.loadProgress).setVisibility(VISIBLE);
        view.findViewById(R.id.page_item).setVisibility(INVISIBLE);
    }

    @Override
    public void bindBitmap(Bitmap d, View view) {
        // Null input does nothing, so the progress view stays visible.
        if (d == null || view == null) {
            return;
        }
        final ImageViewTouchBase iv = (ImageViewTouchBase) view.findViewById(R.id.page_item);
        final ImageView mark = (ImageView) view.findViewById(R.id.btn_bookmark);
        final RecordPlayView playView = (RecordPlayView)view.findViewById(R.id.view_record);
        iv.setVisibility(VISIBLE);
        view.findViewById(R.id.loadProgress).setVisibility(GONE);
        final boolean hasRecord = (Boolean)playView.getTag();
        // Example: with a spec width of 720 and a bitmap 1440 wide, the image can zoom out to 0.5.
        float minZoom = mSpecWidth > 0 ? mSpecWidth / (float) d.getWidth() : 1f;
        iv.setMinZoom(minZoom);
        iv.setShadow(getResources().getDrawable(R.drawable.view_page_shadow), mPageShadowSize);
        iv.setFitToScreen(true);
        // The runnable runs after the bitmap is set, once getBitmapRect returns the bitmap's drawn
        // bounds. Overlay margins depend on those bounds.
        iv.setImageBitmapResetBase(d, true, new Runnable() {
            @Override
            public void run() {
                RectF rect = iv.getBitmapRect();
                if (rect != null) {
                    MarginLayoutParams lp = (MarginLayoutParams) mark.getLayoutParams();
                    // The bookmark sits a fixed margin in from the bitmap's left edge and 2px
                    // above its top.
                    lp.leftMargin = (int) (rect.left + mMarkMargin);
                    lp.topMargin = (int) (rect.top) - 2;
                    if (hasRecord) {
                        MarginLayoutParams lp1 = (MarginLayoutParams) playView.getLayoutParams();
                        // The record view's right margin is the bitmap's left inset plus the
                        // record margin.
                        lp1.rightMargin = (int) (rect.left + mRecordMargin);
                        lp1.topMargin = (int) (rect.top + mRecordMargin);
                    }
                    // Show the bookmark and record views after a short delay
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            mark.setVisibility(View.VISIBLE);
                            if (hasRecord) {
                                playView.setVisibility(VISIBLE);
                            }
                            mark.requestLayout();
                        }
                    }, 20);
                }
            }
        });
    }

    /**
     * Each callback receives the pager and the current page's object. Its return value tells the
     * detectors whether the event was consumed, and dispatchTouchEvent uses that to decide whether
     * paging sees the event.
     */
    public abstract interface OnScaleListener {
        public abstract boolean onScale(FixedViewPager vp, ScaleGestureDetector detector, Object object);
        public abstract boolean onDoubleTap(FixedViewPager vp, Object object, MotionEvent ev);
        public abstract boolean onScroll(FixedViewPager vp, Object object, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }
}
