package com.pelrofen.note.engine;

import com.hosecar.trainsimulate.R;

/**
 * The drawables the engine draws with.
 */
public final class DrawableIds {
    public static final int shadingStyle1 = R.drawable.shading_style1;
    public static final int shadingStyle3 = R.drawable.shading_style3;
    public static final int shadingStyle4 = R.drawable.shading_style4;
    public static final int shadingStyle5 = R.drawable.shading_style5;
    public static final int shadingStyle6 = R.drawable.shading_style6;
    public static final int shadingStyle7 = R.drawable.shading_style7;
    public static final int shadingStyle8 = R.drawable.shading_style8;
}
