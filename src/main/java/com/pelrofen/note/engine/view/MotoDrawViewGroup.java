/*
 * Binds the draw, text and selection views from the inflated layout and wires the text watcher,
 * the tool-change handler and the selection handler.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import com.pelrofen.note.engine.ResourceIds;

public class MotoDrawViewGroup extends DrawViewGroup {
    EditText textInput;

    public MotoDrawViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The layout's draw_view must be a MotoDrawView, or this cast fails.
        drawView = (MotoDrawView) findViewById(ResourceIds.draw_view);
        textInput = findViewById(ResourceIds.edit_text);
        selectView = findViewById(ResourceIds.select_view);
        MotoDrawView motoView = (MotoDrawView) drawView;
        textInput.addTextChangedListener(new LinkifyWatcher(this));
        motoView.setModeListener(new ToolChangeHandler(this, motoView));
        drawView.setSelectListener(new SelectionHandler(this));
    }
}
