/*
 * Shows and hides the group's select view for an element. Showing maps the element's rect to the
 * screen through the view matrix. For a text element it loads the text into the edit field, scales
 * the text size to the current zoom, and turns on editing with select mode 1; other elements get
 * mode 0 and no editing. Hiding a text element writes the edit field's layout back into it, scaled
 * by the inverse zoom.
 */
package com.pelrofen.note.engine.view;

import android.graphics.RectF;
import android.text.Layout;
import android.view.View;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.TextElement;

class SelectionViewListener implements SelectionListener {

	final DrawViewGroup group;

	SelectionViewListener(DrawViewGroup drawviewgroup) {
		super();
		group = drawviewgroup;
	}

	@Override
	public void onHide() {
		group.selectView.setVisibility(View.INVISIBLE);
		group.selectView.setEditable(false);
	}

	@Override
	public void onVisibilityChanged(boolean flag, DrawElement drawelement) {
		if (flag) {
			NoteUtils.logInfo("DrawViewGroup", "mSelectView visible:" + drawelement);
			RectF rectf = drawelement.getRectF();
			MatrixManager.getInstance().getMatrix().mapRect(rectf);
			group.selectView.selectElement(drawelement);
			if (drawelement instanceof TextElement) {
				TextElement textelement = (TextElement) drawelement;
				group.editText.setText(textelement.getText2());
				group.selectView.setEditable(true);
				group.selectView.setSelectMode(1);
				NoteUtils.logInfo("DrawViewGroup",
						"textSize:" + textelement.getTextSize2() + " getScaleValue():" +
								MatrixManager.getInstance().getScaleValue());
				// For example, a stored size of 20 at zoom 1.5 shows as 30; the hide path divides
				// by the same zoom.
				group.selectView.setTextSize(textelement.getTextSize2() * MatrixManager.getInstance().getScaleValue());
			}else{
				group.selectView.setEditable(false);
				group.selectView.setSelectMode(0);
			}
			group.selectView.setVisibility(View.VISIBLE);
		} else {
			NoteUtils.logInfo("DrawViewGroup", "mSelectView gone");
			if (drawelement instanceof TextElement){
				Layout layout = group.editText.getLayout();
				float scaleValue = 1.0f/MatrixManager.getInstance().getScaleValue();
				((TextElement)drawelement).setLayout(layout, scaleValue);
			}
				
		}
	}
}
