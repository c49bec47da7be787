/*
 * A gesture detector listener that passes double-taps and scrolls to the pager's OnScaleListener,
 * along with the current page object.
 */
package android.support.v4.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MyGestureListener extends  GestureDetector.SimpleOnGestureListener {
    FixedViewPager viewPager;

    MyGestureListener(FixedViewPager pager) {
        viewPager = pager;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        // Without a listener, the gesture is not consumed and the pager handles it normally.
        return (viewPager.mScaleListener != null) ?
                viewPager.mScaleListener.onDoubleTap(viewPager, viewPager.getObjectAt(viewPager.mCurItem), ev) :
                false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {

        return (viewPager.mScaleListener != null) ?
                viewPager.mScaleListener.onScroll(viewPager, viewPager.getObjectAt(viewPager.mCurItem) ,e1, e2, distanceX, distanceY) :
                false;
    }

}
