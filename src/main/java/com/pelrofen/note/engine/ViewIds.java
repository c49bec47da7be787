package com.pelrofen.note.engine;

import com.hosecar.trainsimulate.R;

/**
 * The views of the text editor.
 */
public final class ViewIds {
    /**
     * The same id as ResourceIds.edit_text.
     */
    public static final int editText = R.id.editText;
    public static final int textEditorControl = R.id.textEditorControl;
}
