package com.pelrofen.notes.fragment;

/**
 * Mutable width and color for one pen kind, kept in PenSettings keyed by kind.
 */
public class PenStyle {
    public int width;
    public int color;
}
