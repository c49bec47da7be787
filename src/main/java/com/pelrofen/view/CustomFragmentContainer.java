/*
 * Frame layout whose touch interception can be handed to a listener set through setTouchListener;
 * without one it intercepts as a plain FrameLayout does.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CustomFragmentContainer extends FrameLayout {

	private View.OnTouchListener touchListener;

	public CustomFragmentContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFragmentContainer(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchListener != null) {
			// A true result takes the gesture away from the child views.
			return touchListener.onTouch(this, ev);
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	public void setTouchListener(View.OnTouchListener listener) {
		touchListener = listener;
	}
}
