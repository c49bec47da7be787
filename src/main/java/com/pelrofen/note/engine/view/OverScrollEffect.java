/*
 * Animates the glow shown when the document is pulled past its top or bottom. Callers feed each
 * drag delta to onPull, call onRelease when the finger lifts, and call draw every frame until it
 * returns false. setSize must come first so the glow width is known. Each call stores from and to
 * values for top and bottom alpha and scale, plus a start time and duration, and updateAnimation
 * eases between them with a decelerating curve. The state goes from pull, through a hold, to
 * recovery and back to idle.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.pelrofen.note.engine.DrawableIds;

/** 
 * 文档顶端和底端的拖尾特效，显示以及隐藏的动画。
 */
public class OverScrollEffect {
	/** 空闲状态，没有被拉动 */
	private static final int FLAG_UP = 0; 
	/** 正处于拉动的状态 */
	private static final int FLAG_PULL = 1; 
	/** 恢复前的一阶段，结束后进入恢复状态 */
	private static final int FLAG_BEFORE_RECOVERY_ONE_STATE = 2; 
	/** 正处于恢复状态 */
	private static final int FLAG_RECOVERY = 3; 
	/** 拉动结束后的阶段，时长未到时不响应拉动 */
	private static final int FLAG_BEFORE_RECOVERY_TWO_STATE = 4; 
	/**
	 * Top alpha is the absolute accumulated pull clamped to 0.6..1.0, so even a tiny pull shows at
	 * 0.6.
	 */
	private static final float SCALE_ALPHA_TOP_MIN = 0.6f;
	private static final float SCALE_ALPHA_TOP_MAX = 1.0f;
	private static final float SCALE_ALPHA_BOTTOM_MAX = 1.0f;
	/**
	 * DECAY sets how much each delta raises bottom alpha, and ACCEL how much pull raises top and
	 * bottom scale.
	 */
	private static final float DECAY = 1.1f;
	private static final float ACCEL = 7.0f;
	/**
	 * Durations in milliseconds: a pull segment lasts 167 ms and a fade to nothing lasts 1000 ms.
	 */
	private static final float RECOVERY_TIME = 1000.0f;
	private static final float PULL_TIME = 167.0f;
	/** 动画进度达到该值时视为动画结束 */
	private static final float MIN_INTERRUPTION_RATE = 0.999f; 
	/** 底部拖尾高度的系数 */
	private static final float BOTTOM_GLOW_HEIGHT_ACCEL_MAX = 0.6f; 
	/**底部拖尾的最大倍数*/
	private static final float BOTTOM_GLOW_WIDTH_INCREASE = 4.0f;
	/** 拖尾最小宽度的参照值(dp)*/
	private static final int STANDARD_WIDTH = 300;

	private float topAlpha; // 顶部透明度，取值0 ~ 1
	private float topScale; // 顶部缩放，取值0 ~ 1
	private float bottomAlpha; // 底部透明度，取值0 ~ 1
	private float bottomScale; // 底部缩放，取值0 ~ 4
	private float fromTopAlpha; // 起始的顶部透明度
	private float toTopAlpha; // 终止的顶部透明度
	private float fromTopScale; // 起始的顶部缩放
	private float toTopScale; // 终止的顶部缩放
	private float fromBottomAlpha; // 起始的底部透明度
	private float toBottomAlpha; // 终止的底部透明度
	private float fromBottomScale; // initial bottom glow scale
	private float toBottomScale; // end bottom glow scale

	/**
	 * Reset to zero on every release; its sign keeps the direction of the pull.
	 */
	private float pullDistance; // 累计的拉动距离
	private float duration; // 当前动画的时长
	private long startTime; // 当前动画的开始时间戳
	private int viewWidth; // 该View的宽
	private int viewHeight; // 该View的高
	/***** 动画状态 *****/
	private int state = FLAG_UP; 

	private final Rect bounds = new Rect();
	private final Drawable topGlow;
	private final Drawable bottomGlow;
	private final int topGlowHeight;
	private final int bottomGlowHeight;
	private final int bottomGlowWidth;
	/**
	 * Same formula draw uses for the bottom glow height, taken at the top scale of 4 and capped at
	 * four drawable heights, then rounded. For example, height 50 and width 500 give
	 * 50*4*50/500*0.6 = 12, below the cap of 200.
	 */
	private final int maxGlowHeight;
	/**
	 * When the view is narrower than this, draw widens both glows to this width, centered on the
	 * view.
	 */
	private final int pullThreshold; // 拖尾的最小宽度

	private final Interpolator interpolator;

	public OverScrollEffect(Context context) {
		final Resources res = context.getResources(); 
		topGlow = res.getDrawable(DrawableIds.overscrollEdge);
		bottomGlow = res.getDrawable(DrawableIds.overscrollGlow);
		topGlowHeight = topGlow.getIntrinsicHeight();
		bottomGlowHeight = bottomGlow.getIntrinsicHeight();
		bottomGlowWidth = bottomGlow.getIntrinsicWidth();
		// 计算底部拖尾的最大高度
		maxGlowHeight = (int) (Math.min(bottomGlowHeight * BOTTOM_GLOW_WIDTH_INCREASE *
				bottomGlowHeight / bottomGlowWidth * BOTTOM_GLOW_HEIGHT_ACCEL_MAX,
				BOTTOM_GLOW_WIDTH_INCREASE * bottomGlowHeight) + 0.5f);

		// 300 dp in pixels; adding 0.5 before the int cast rounds it, so density 2.0 gives 600.
		pullThreshold = (int) (STANDARD_WIDTH * res.getDisplayMetrics().density + 0.5f); 
		interpolator = new DecelerateInterpolator(); // 减速插值
	}

	/**
	 * 设置view大小
	 * @param width
	 * @param height
	 */
	public void setSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/**
	 * 判断当前OverScroll效果是否完成
	 * 
	 * @return 如果OverScroll正在进行返回false，否则返回true
	 */
	public boolean isFinished() {
		return state == FLAG_UP; 
	}

	/**
	 * 设置overscroll数据
	 * 
	 * @param deltaDistance
	 *            滑动量的大小
	 */
	public void onPull(float deltaDistance) { 
		// 当前时间戳
		final long now = AnimationUtils.currentAnimationTimeMillis(); 
		// Time since the current animation started. In the hold state that follows a pull, drags
		// are ignored until its 1000 ms have passed.
		final float dt = now - startTime;
		// 拉动结束后的阶段内，时长未到时不响应拉动
		if (state == FLAG_BEFORE_RECOVERY_TWO_STATE && dt < duration) {
			return;
		}
		// A pull that starts from any other state restarts the bottom scale at 1 before the delta
		// is added.
		if (state != FLAG_PULL) {
			bottomScale = 1.0f; 
		}
		state = FLAG_PULL; 
		// Each pull restarts a 167 ms segment. Because the from and to values below are equal, the
		// segment only holds the values, and when it ends updateAnimation starts the fade.
		startTime = now;
		duration = PULL_TIME;
		pullDistance += deltaDistance; // 更新拉动距离
		final float absDisplacement = Math.abs(pullDistance);
		// For example, a pull of 0.3 gives alpha 0.6 (the floor), 0.8 gives 0.8, and 2 gives 1.0.
		float alphaScale = Math.max(SCALE_ALPHA_TOP_MIN, Math.min(absDisplacement, SCALE_ALPHA_TOP_MAX));  
		topAlpha = fromTopAlpha = alphaScale; 
		// Scale is 7 times the pull, clamped to 0.5..1: a pull of 0.1 gives 0.7, 0.05 gives 0.5,
		// and anything from about 0.143 up gives 1.
		float scale = Math.max(0.5f, Math.min(absDisplacement*ACCEL, 1.0f)); 
		topScale = fromTopScale = scale;

		// 设置底部拖尾数据
		alphaScale = Math.min(SCALE_ALPHA_BOTTOM_MAX, bottomAlpha + Math.abs(deltaDistance) * DECAY); 
		// Bottom alpha accumulates: each delta adds 1.1 times its size to the current value,
		// capped at 1.
		bottomAlpha = fromBottomAlpha = alphaScale;

		// The step is the delta's size, made negative only when a positive delta comes while the
		// total is still negative, so pulling back toward zero from that side shrinks the glow.
		float absDeltaDistance = Math.abs(deltaDistance);
		if (deltaDistance > 0 && pullDistance < 0) {
			absDeltaDistance = -absDeltaDistance;
		}
		// When the total returns exactly to zero, the bottom scale restarts from 0.
		if(pullDistance == 0){
			bottomScale = 0.0f;
		}
		// Clamped to 0..4; for example, scale 1 with a delta of 0.2 gives 1 + 0.2*7 = 2.4.
		bottomScale = Math.min(BOTTOM_GLOW_WIDTH_INCREASE, Math.max(0.0f, bottomScale + absDeltaDistance*ACCEL));
		
		fromBottomScale = bottomScale;

		// 拉动期间目标值与当前值相同
		toTopAlpha = topAlpha;
		toTopScale = topScale;
		toBottomAlpha = bottomAlpha;
		toBottomScale = bottomScale;
	}

	/**
	 * 松手后开始恢复
	 */
	public void onRelease() { 
		// Cleared even when no pull is active, so the next drag always accumulates from zero.
		pullDistance = 0;
		// Only an active pull or the post-pull hold starts a fade; the idle and recovering states
		// are left as they are.
		if (state != FLAG_PULL && state != FLAG_BEFORE_RECOVERY_TWO_STATE) {
			return;
		}
		// Starts a 1000 ms fade of all four values from where they are now to zero.
		state = FLAG_RECOVERY; 
		// 保存当前状态
		fromTopAlpha = topAlpha;
		fromTopScale = topScale;
		fromBottomAlpha = bottomAlpha;
		fromBottomScale = bottomScale;
		toTopAlpha = 0.0f;
		toTopScale = 0.0f;
		toBottomAlpha = 0;
		toBottomScale = 0;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		duration = RECOVERY_TIME;
	}

	/**
	 * 绘制拖尾
	 * 
	 * @param canvas
	 * @return 动画是否仍在进行
	 */
	public boolean draw(Canvas canvas) {
		// bottomGlow
		updateAnimation(); // 更新当前值
		// Alpha is clamped to 0..1 and scaled to 0..255 for the drawable; for example, 0.6 becomes
		// 153.
		int alpha = (int) (Math.max(0, Math.min(bottomAlpha, 1)) * 255);
		bottomGlow.setAlpha(alpha); // 设置alpha值

		// Height grows with the drawable's height squared over its width, times scale and 0.6,
		// capped at four heights. For example, height 50, width 500 and scale 2 give
		// 50*2*50/500*0.6 = 6 px.
		int bottomGlowImageHeight = (int) Math.min(bottomGlowHeight * bottomScale *
				bottomGlowHeight / bottomGlowWidth * BOTTOM_GLOW_HEIGHT_ACCEL_MAX, BOTTOM_GLOW_WIDTH_INCREASE * bottomGlowHeight);

		// A negative left widens the glow to pullThreshold around the view's center. For example,
		// view 600 and threshold 900 give left -150 and right 750.
		if (viewWidth < pullThreshold) {
			int glowBoundLeft = (int) (0.5f * (viewWidth - pullThreshold));
			bottomGlow.setBounds(glowBoundLeft, 0, viewWidth - glowBoundLeft, bottomGlowImageHeight);
		} else {
			bottomGlow.setBounds(0, 0, viewWidth, bottomGlowImageHeight);
		}
		bottomGlow.draw(canvas);

		// topGlow
		int topAlphaInt = (int) (Math.max(0, Math.min(topAlpha, 1)) * 255);
		topGlow.setAlpha(topAlphaInt); // 设置alpha值

		// The top glow's height is the drawable's own height times topScale, truncated to whole
		// pixels.
		int topGlowHeightInt = (int)(topGlowHeight*topScale);
		if (viewWidth < pullThreshold) {
			int glowBoundLeft = (int) (0.5f * (viewWidth - pullThreshold));
			topGlow.setBounds(glowBoundLeft, 0, viewWidth - glowBoundLeft, topGlowHeightInt);
		} else {
			topGlow.setBounds(0, 0, viewWidth, topGlowHeightInt);
		}
		topGlow.draw(canvas);
		// Recovery can end before its 1000 ms, as soon as both glows truncate to zero height.
		if(state == FLAG_RECOVERY && bottomGlowImageHeight == 0 && topGlowHeightInt == 0)
			state = FLAG_UP;
		// Tells the caller whether to keep drawing frames.
		return state != FLAG_UP;
	}

	/**
	 * 动画更新当前参数
	 */
	private void updateAnimation() {
		// Set t to a value in [0, 1] (0 == about to start, 1 == finished)
		// depending on how much time has elapsed since the animation has
		// started
		final long currentTime = AnimationUtils.currentAnimationTimeMillis();
		// Progress is elapsed time over duration, capped at 1. For example, 500 ms into a 1000 ms
		// fade gives t 0.5, which the decelerate curve maps to 1-(1-0.5)^2 = 0.75.
		float t = (currentTime - startTime) / duration;
		if (t > 1.0f)
			t = 1.0f;

		final float interp = interpolator.getInterpolation(t);
		// 依据插值系数计算出动画参数
		topAlpha = fromTopAlpha + (toTopAlpha - fromTopAlpha) * interp; 
		topScale = fromTopScale + (toTopScale - fromTopScale) * interp; 
		bottomAlpha = fromBottomAlpha + (toBottomAlpha - fromBottomAlpha) * interp;
		bottomScale = fromBottomScale + (toBottomScale - fromBottomScale) * interp;

		if (t >= MIN_INTERRUPTION_RATE) { // lock down the attributes once the animation has played at least 99.9%
			switch (state) {
			// When a pull segment ends, enters the hold state and starts a 1000 ms fade of all
			// values from their current level to zero.
			case FLAG_PULL:
				state = FLAG_BEFORE_RECOVERY_TWO_STATE;
				startTime = AnimationUtils.currentAnimationTimeMillis();
				duration = RECOVERY_TIME;

				// 保存当前状态
				fromTopAlpha = topAlpha;
				fromTopScale = topScale;
				fromBottomAlpha = bottomAlpha;
				fromBottomScale = bottomScale;
				toTopAlpha = 0.0f;
				toTopScale = 0.0f;
				toBottomAlpha = 0;
				toBottomScale = 0;
				break;
			case FLAG_BEFORE_RECOVERY_ONE_STATE:
				state = FLAG_RECOVERY;
				startTime = AnimationUtils.currentAnimationTimeMillis();
				duration = RECOVERY_TIME;

				// 保存当前状态
				fromTopAlpha = topAlpha;
				fromTopScale = topScale;
				fromBottomAlpha = bottomAlpha;
				fromBottomScale = bottomScale;
				toTopAlpha = 0.0f;
				toTopScale = 0.0f;
				toBottomAlpha = 0;
				toBottomScale = 0;
				break;
			case FLAG_BEFORE_RECOVERY_TWO_STATE:
				final float degreeOfBottomScale = toBottomScale != 0 ? 1.0f / (toBottomScale * toBottomScale)
						: Float.MAX_VALUE;
				topScale = fromTopScale + degreeOfBottomScale * (interp * (toTopScale - fromTopScale));
				// No new start time is set, so t stays at 1 and the next update moves recovery
				// straight to idle.
				state = FLAG_RECOVERY;
				break;
			// Back to idle, which makes draw return false and isFinished return true.
			case FLAG_RECOVERY:
				state = FLAG_UP;
				break;
			case FLAG_UP:
				break;
			}
		}
	}
}
