/*
 * Holds per-pen-type width ranges in a static map keyed by the type constants. The map starts from
 * built-in defaults, which InkCanvas overwrites with {min, max} values read from native code. A
 * static listener list is told when those ranges change.
 */
package com.zenlarel.digitalink.core;

import android.util.SparseArray;

import com.pelrofen.note.engine.NoteUtils;

import java.util.ArrayList;
import java.util.List;

public class PenType {
	public static final int PEN_PREFIX = 0;

	public static final int MARKER_PEN = 1;
	public static final int FREE_ERASER = 2;
	public static final int HIGHT_LIGHT_PEN = 3;
	public static final int BALL_PEN = 4;
	public static final int QUILL_PEN = 5;
	public static final int BRUSH_ONE = 6;
	public static final int PENCIL = 7;
	public static final int BRUSH_REGULAR = 8;
	public static final int EMBOSS_PEN = 9;

	public static final int PEN_COUNT = 9;

	private static SparseArray<float[]> mRangeMap = new SparseArray<float[]>();
	
	private static List<OnPenRangeChangeListener> mOnPenRangeChangeListeners;
	
	static {
		mRangeMap.put(BALL_PEN, new float[] {2, 10});
		mRangeMap.put(BRUSH_ONE, new float[] {15, 50});
		mRangeMap.put(MARKER_PEN, new float[] {6, 35});
		mRangeMap.put(QUILL_PEN, new float[] {20, 35});
		mRangeMap.put(FREE_ERASER, new float[] {5, 100});
		mRangeMap.put(PENCIL, new float[] {10, 38});
		mRangeMap.put(BRUSH_REGULAR, new float[] {8, 27});
		mRangeMap.put(HIGHT_LIGHT_PEN, new float[] {20, 100});
		mRangeMap.put(EMBOSS_PEN, new float[] {4, 28});
	}
	
	/**
	 * Writes the stored pair reversed, so out[0] gets range[1]; BALL_PEN's default {2, 10} yields
	 * out = {10, 2}. A null or one-element out is left alone, but a type with no entry, as after
	 * resetRangeMap, throws NullPointerException.
	 */
	public static void getPenWidthRange(int penType, float[] out) {
		float[] range = mRangeMap.get(penType);
		if (out != null && out.length > 1) {
			out[0] = range[1];
			out[1] = range[0];
		}
	}

	static void resetRangeMap() {
		mRangeMap.clear();
	}

	static void putPenRange(int penType, float[] range) {
		NoteUtils.logInfo("PenType", "putPenRange: " + penType + "(" + range[0] + "," + range[1] + ")");
		mRangeMap.put(penType, range);
	}
   
	/**
	 * The list is created on first registration; a listener added twice is called twice, and each
	 * unregister removes one occurrence.
	 */
	public static void registerOnPenRangeChangeListener(OnPenRangeChangeListener onPenRangeChangeListener) {
		if (mOnPenRangeChangeListeners == null) {
			mOnPenRangeChangeListeners = new ArrayList<OnPenRangeChangeListener>(2);
		}
		mOnPenRangeChangeListeners.add(onPenRangeChangeListener);
	}
	
	public static void unregisterOnPenRangeChangeListener(OnPenRangeChangeListener onPenRangeChangeListener) {
		if (mOnPenRangeChangeListeners != null) {
			mOnPenRangeChangeListeners.remove(onPenRangeChangeListener);
		}
	}
	 
	
	/**
	 * Called by InkCanvas.setDpi after the ranges have been stored; does nothing before any
	 * listener has registered.
	 */
	static void notifyChanged() {
		if (mOnPenRangeChangeListeners != null) {
			for(OnPenRangeChangeListener listener : mOnPenRangeChangeListeners) {
				listener.onPenRangeChanged();
			}
		}
	}

	public interface OnPenRangeChangeListener {
		public void onPenRangeChanged();
	}
}
