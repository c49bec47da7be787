/*
 * Holds one fixed integer toolbar id as a public constant.
 */
package com.pelrofen.note.engine;

public final class ToolbarIds {
    public static final int toolbarId = 2131361795;
}
