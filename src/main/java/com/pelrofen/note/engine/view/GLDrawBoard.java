package com.pelrofen.note.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.document.Page;

/**
 * The board for the GL draw view: it holds the view with its selection frame, text editor,
 * scroll bars, zoom text and writing line, and the listeners that its parts call.
 */
public class GLDrawBoard extends RelativeLayout {
    GLMoveableDrawView drawView;
    ElementSelectView selectView;
    TextEditor textEditView;
    TextView scaleText;
    View scrollBarLayer;
    View writingLineView;
    FastScrollView horizontalScrollBar;
    FastScrollView verticalScrollBar;
    Page noteDocument;
    ViewStateCallback boardListener;
    MatrixCallback matrixListener;
    ViewportListener viewportListener;
    SizeCallback sizeListener;

    public GLDrawBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Closes the text editor and its keyboard. */
    void finishTextInput() {
        // textEditView must be set before this is called; the editor is hidden and its EditText
        // gives up the keyboard.
        textEditView.setVisibility(View.GONE);
        NoteUtils.hideKeyboard(getContext(), textEditView.getEditText());
    }

    /** Shows or hides the writing line and turns line writing on or off with it. */
    void setWritingEnabled(boolean enabled) {
        // The line and line writing are switched together, so the line never shows while writing
        // on lines is off, or the reverse.
        writingLineView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        drawView.setMoveEnabled(enabled);
    }
}
