/*
 * Gathers the engine's drawable resource ids as constants: seven shading styles, the tow images,
 * selection markers, the delete icon, the overscroll images and the scrollbar thumbs.
 */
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
    /**
     * The closed, opened and handle images of the tow; HANDLE_TOW and towHandle both name the same
     * handle drawable.
     */
    public static final int CLOSED_TOW = R.drawable.tow_closed;
    public static final int OPENED_TOW = R.drawable.tow_opened;
    public static final int HANDLE_TOW = R.drawable.tow_handle;
    public static final int towHandle = R.drawable.tow_handle;
    public static final int deleteIcon = R.drawable.ic_delete_element;
    /**
     * Selection decorations: the point handle and the corner and move markers.
     */
    public static final int handlePoint = R.drawable.select_handle;
    public static final int selectCorner = R.drawable.select_corner;
    public static final int selectMove = R.drawable.select_move;
    /**
     * The edge and glow images for overscroll, followed by the thumbs of the horizontal and
     * vertical scrollbars.
     */
    public static final int overscrollEdge = R.drawable.overscroll_edge;
    public static final int overscrollGlow = R.drawable.overscroll_glow;
    public static final int horizontal_scroll_thumb = R.drawable.horizontal_scrollbar;
    public static final int vertical_scroll_thumb = R.drawable.vertical_scrollbar;
}
