/*
 * A popup window that slides its content in and out by animating the content's margins inside a
 * ShowBottomView wrapper. setContent must run before showAnimated, setReversed or dismiss, because
 * they cast the content view to ShowBottomView. The window is in one of three modes: offset, where
 * the content is pushed out by its empty size; base, at zero margins; and range, shifted by the
 * size difference. dismiss slides back to offset using SlidingPopupAnimationListener, while
 * finishDismiss and dismissImmediately close the window.
 */
package com.pelrofen.view.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class SlidingPopupWindow extends PopupWindow {

	/**
	 * isShowing reports false while this is true; showAnimated and finishDismiss clear it.
	 */
	boolean dismissing = false;
	final static int MODE_RANGE = 1;
	final static int MODE_BASE = 2;
	final static int MODE_OFFSET = 0;
	/**
	 * Current mode, initially MODE_OFFSET (0).
	 */
	int mode;
	private boolean reversed = false;
	/**
	 * Used until setOnDismissListener supplies a non-null listener.
	 */
	private static OnDismissListener defaultDismissListener = new SlidingPopupDismissListener();
	private OnDismissListener dismissListener = null;

	/**
	 * Holds the content at one of three margin positions: offset, base at (0,0), or range.
	 */
	public class ShowBottomView extends RelativeLayout {
		private View target;
		private int offsetX;
		private int offsetY;
		private int baseX;
		private int baseY;
		private int rangeX;
		private int rangeY;
		private long lastAnimTime;

		public ShowBottomView(Context context, View contentView, int postition,
				int noEmptyWidth, int noEmptyHeight, int emptyWidth,
				int emptyHeight) {
			super(context);
			target = contentView;
			// Example: noEmptyHeight 300 and emptyHeight 100 give offsetY -100 and rangeY 200;
			// equal sizes give offset 0.
			if (noEmptyWidth == emptyWidth)
				this.offsetX = 0;
			else
				this.offsetX = -emptyWidth;
			if (noEmptyHeight == emptyHeight)
				this.offsetY = 0;
			else
				this.offsetY = -emptyHeight;
			this.baseX = 0;
			this.baseY = 0;
			this.rangeX = noEmptyWidth - emptyWidth;
			this.rangeY = noEmptyHeight - emptyHeight;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					emptyWidth, emptyHeight);
			layoutParams.leftMargin = this.offsetX;
			layoutParams.topMargin = this.offsetY;
			// The content is always laid out at the empty size and starts at the offset margins.
			this.addView(target, layoutParams);
			if (android.os.Build.VERSION.SDK_INT == 15) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}

		/**
		 * Mirrors all positions for the opposite slide direction and jumps to the new offset
		 * without animating.
		 */
		public void toggle() {
			this.offsetX = -this.offsetX;
			this.offsetY = -this.offsetY;
			this.rangeX = -this.rangeX;
			this.rangeY = -this.rangeY;
			moveTo(offsetX, offsetY);
		}

		private void moveTo(int x, int y) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target
					.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			target.setLayoutParams(params);
		}

		private int[] getOffset() {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target
					.getLayoutParams();
			return new int[] { params.leftMargin, params.topMargin };
		}

		/***
		 * View移动动画
		 * 
		 * @param x
		 *            目标横坐标
		 * @param y
		 *            目标纵坐标
		 * @param listener
		 *            AnimationListener
		 * @param delay
		 *            动画延时
		 */
		private void animateTo(int x, int y,
				Animation.AnimationListener listener, long delay) {
			// speed is 0.75 dp per ms
			float velocity = getResources().getDisplayMetrics().density;

			// A TranslateAnimation runs from a displacement back to zero, so dx and dy give where
			// the content must appear to start, relative to the target; xd and yd add any
			// translation still pending.
			int[] off = getOffset();
			int xd = 0;
			int yd = 0;
			Animation anim = target.getAnimation();
			if (anim != null) {
				if (!anim.hasStarted()) {
					// Not yet started: a slide to offset starts in place (dx becomes 0), and a
					// slide to base starts from the offset position.
					if (x == offsetX && y == offsetY) {
						xd = x - off[0];
						yd = y - off[1];
					} else if (x == baseX && y == baseY) {
						xd = offsetX - off[0];
						yd = offsetY - off[1];
					}
				} else if (!anim.hasEnded()) {
					// Samples the running slide at the time elapsed since it was started here, so
					// the new slide continues from where the content is drawn now.
					Transformation o = new Transformation();
					long startTime = anim.getStartTime();
					anim.getTransformation(System.currentTimeMillis() - lastAnimTime + startTime, o);
					Matrix m = o.getMatrix();
					float[] mx = new float[9];
					m.getValues(mx);
					xd = (int) mx[Matrix.MTRANS_X];
					yd = (int) mx[Matrix.MTRANS_Y];
					Log.d("SlidingPopupWindow", "xdelta = " + xd + ", ydelta = "
							+ yd);
				}
			}
			int dx = xd + off[0] - x;
			int dy = yd + off[1] - y;
			Animation ani = new TranslateAnimation(dx, 0, dy, 0);

			// Speed is 0.75 dp per ms: 150 px at density 2.0 gives 150 / 0.75 / 2 = 100 ms.
			long time = (long) (Math.max(Math.abs(dx), Math.abs(dy)) / 0.75f / velocity);
			ani.setDuration(time);
			ani.setStartOffset(delay);
			// Only when a listener is given does an alpha animation that keeps full opacity run on
			// the wrapper, with the same timing, drawn below other content.
			if (listener != null) {
				ani.setAnimationListener(listener);
				Animation aniAlpha = new AlphaAnimation(1.0f, 1.0f);
				aniAlpha.setDuration(time);
				aniAlpha.setZAdjustment(Animation.ZORDER_BOTTOM);
				aniAlpha.setStartOffset(delay);
				startAnimation(aniAlpha);
			}
			target.startAnimation(ani);
			// Recorded so a later call can sample this animation's progress.
			lastAnimTime = System.currentTimeMillis();
		}

		/**
		 * A range request is ignored while at base. MODE_OFFSET uses the listener; the other modes
		 * use the delay.
		 */
		final void setMode(int mode, Animation.AnimationListener listener, long delay) {
			if (mode == MODE_RANGE && SlidingPopupWindow.this.mode == MODE_BASE)
				return;
			SlidingPopupWindow.this.mode = mode;
			switch (SlidingPopupWindow.this.mode) {
			case MODE_OFFSET:
				animateToOffset(listener);
				break;
			case MODE_RANGE:
				animateToRange(delay);
				break;
			case MODE_BASE:
				animateToBase(delay);
				break;
			default:
				break;
			}
			
		}

		private void animateToRange(long delay) {
			animateTo(rangeX, rangeY, null, delay);
			// The margins jump to the target at once, and the animation just started draws the
			// content from its old spot.
			moveTo(rangeX, rangeY);
		}

		private void animateToBase(long delay) {
			animateTo(baseX, baseY, null, delay);
			moveTo(baseX, baseY);
		}

		/**
		 * Without a listener, the content jumps to offset with every animation cleared. With one,
		 * it slides there at once and no delay is used.
		 */
		private void animateToOffset(Animation.AnimationListener listener) {
			if (listener != null)
				animateTo(offsetX, offsetY, listener, 0);
			else {
				target.clearAnimation();
				this.clearAnimation();
			}
			moveTo(offsetX, offsetY);
		}
	}

	@SuppressWarnings("deprecation")
	public SlidingPopupWindow(Context context, int width, int height) {
		// The content is a bare View until setContent replaces it.
		super(new View(context), width, height);
		dismissListener = defaultDismissListener;
	}

	/**
	 * Only a change of direction toggles, and the content then jumps to its new offset.
	 */
	public void setReversed(boolean reverse) {
		if (this.reversed != reverse) {
			this.reversed = reverse;
			((ShowBottomView) this.getContentView()).toggle();
		}
	}

	public void setContent(Context context, View view, int postition,
			int noEmptyWidth, int noEmptyHeight, int emptyWidth, int emptyHeight) {
		ShowBottomView bottomView = new ShowBottomView(context, view, postition,
				noEmptyWidth, noEmptyHeight, emptyWidth, emptyHeight);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(bottomView);
		this.setOutsideTouchable(true);
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		// A null listener is ignored, so the previous one stays.
		if (listener != null)
			dismissListener = listener;
	}

	public int getMode() {
		return mode;
	}

	public void showAnimated(int targetMode, View anchor, int xOff, int yOff,
			long delay) {
		// Shows the window only if the base class reports it hidden, then slides to targetMode
		// after the delay.
		if(!super.isShowing())
			showAsDropDown(anchor, xOff, yOff);
		((ShowBottomView) getContentView()).setMode(targetMode, null, delay);
		dismissing = false;
	}

	/**
	 * Mode is reset before the listener is notified, so a listener that checks for MODE_BASE sees
	 * offset here. The content jumps back and the window closes.
	 */
	public void finishDismiss() {
		mode = MODE_OFFSET;
		((ShowBottomView) getContentView()).setMode(mode, null, 0);
		dismissListener.onDismiss();
		dismissing = false;
		super.dismiss();
	}

	/** Closes the popup at once, without the slide and without telling the dismiss listener. */
	static void dismissImmediately(SlidingPopupWindow popup) {
		popup.closeWindow();
	}

	private void closeWindow() {
		super.dismiss();
	}

	public boolean isDismissing() {
		return dismissing;
	}
	
	@Override
	public boolean isShowing() {
		return super.isShowing()&&!dismissing;
	}

	@Override
	public void dismiss() {
		Log.d("SlidingPopupWindow", "dismiss");
		if (!dismissing) {
			dismissListener.onDismiss();
			Animation.AnimationListener listener = new SlidingPopupAnimationListener(
					this);
			((ShowBottomView) getContentView()).setMode(MODE_OFFSET, listener, 10);
		}
	}

}
