package com.pelrofen.notes;

import com.hosecar.trainsimulate.R;

/**
 * The attributes the app's views read from their layouts.
 */
public final class StrokeStyleable {
    /**
     * Aliases for the generated styleable arrays; read each attribute with its matching
     * R.styleable index constant.
     */
    public static final int[] radioGroupAttrs = R.styleable.FixedRadioGroup;
    public static final int[] PREVIEW_PAGER = R.styleable.PreviewPager;
}
