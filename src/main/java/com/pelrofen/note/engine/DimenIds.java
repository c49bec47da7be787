/*
 * Gathers the resource ids of the text editor's minimum size, control width and padding as
 * constants.
 */
package com.pelrofen.note.engine;

import com.hosecar.trainsimulate.R;

/**
 * The sizes of the text editor.
 */
public final class DimenIds {
    public static final int textEditorMinWidth = R.dimen.text_editor_min_width;
    public static final int textEditorMinHeight = R.dimen.text_editor_min_height;
    public static final int textEditorControlWidth = R.dimen.text_editor_control_width;
    public static final int textEditorPadding = R.dimen.text_editor_padding;
}
