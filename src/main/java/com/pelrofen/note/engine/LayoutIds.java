/*
 * Holds one fixed integer layout id as a public constant.
 */
package com.pelrofen.note.engine;

public final class LayoutIds {
    public static final int layoutId = 2130903072;
}
