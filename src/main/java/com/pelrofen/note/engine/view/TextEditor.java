/*
 * Overlays an EditText and a TextEditorControl for editing a text element on the page. Callers
 * size and place the EditText from a page rectangle through setRectAndLayout, and positionControl
 * keeps the control centred above it, or below it when there is no room. reset, setItem and
 * setPaint load the text, size, color and shadow. getTextBounds and buildDynamicLayout turn the
 * EditText's current layout into a rectangle and a shadow-aware Layout, so both need an editor
 * that has been laid out.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelrofen.note.engine.DimenIds;
import com.pelrofen.note.engine.ViewIds;
import com.pelrofen.note.engine.element.ShadowTextPaint;
import com.pelrofen.note.engine.element.TextElement;

public class TextEditor extends RelativeLayout {
	int minWidth;
	float textSize;
	protected int controlWidth;
	protected int minHeight;

	EditText editText;
	private TextEditorControl control;
	float shadowDx;
	float shadowRadius;
	int shadowColor;
	float shadowDy;

	private TextElement currentItem;
	float padding;

	public TextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are looked up here, after inflation, so every method using editText or control
		// expects the view to be inflated.
		editText = (EditText)findViewById(ViewIds.editText);
		control = (TextEditorControl) findViewById(ViewIds.textEditorControl);
		control.setListener(new TextStyleListener(this));
		
		// Keeps the EditText's inflated size as the fallback that reset uses when there is no
		// control.
		textSize = editText.getTextSize();

		minWidth = getContext().getResources().getDimensionPixelSize(DimenIds.textEditorMinWidth);
		controlWidth = getContext().getResources().getDimensionPixelSize(DimenIds.textEditorControlWidth);
		minHeight = getContext().getResources().getDimensionPixelSize(DimenIds.textEditorMinHeight);	
		editText.setLinksClickable(false);
		padding = getContext().getResources().getDimensionPixelSize(DimenIds.textEditorPadding);
	}
	
	public int getControlWidth() {
		return controlWidth;
	}
	
	public int getMinHeight() {
		return minHeight;
	}
	
	public void reset() {
		if(control == null) {
			setTextSize(textSize);
		}
		else {
			// The control holds the size unscaled; it is multiplied by the current zoom and
			// applied in pixels, so size 20 at scale 1.5 gives 30 pixels.
			MatrixManager config = MatrixManager.getInstance();
			float scale = config.getScaleValue();
			setTextSize(control.textSize * scale);
			setTextColor(control.textColor);
		}
		editText.setText("");
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
		// The editor shrinks back to the minimum width and wraps its height, and the current item
		// is dropped, so getItem returns null until setItem.
		params.width = minWidth;
		params.height = LayoutParams.WRAP_CONTENT;
		editText.requestLayout();
		currentItem = null;
	}
		
	//new text
	public void setRect(RectF rect) {
		setRectAndLayout(rect, true);
	}
	
	public TextEditorControl getControl() {
		return control;
	}
	
	public void setRectAndLayout(RectF rect, boolean forceLayout) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
		// The EditText is the rectangle grown by padding on every side: with padding 10, a rect
		// from 100 to 300 gives width 220 at left margin 90, and a minimum height of the rect
		// height plus 20.
		int w = (int) (rect.width() + padding*2);
		params.width = w;
		params.leftMargin = (int) (rect.left - padding);
		params.topMargin = (int) (rect.top - padding);		
		editText.setMinHeight((int)(rect.height() + padding*2));
		positionControl();
		// A layout is requested only when forceLayout is set; otherwise the new margins wait for
		// the next layout pass.
		if(forceLayout) {
			requestLayout();	
		}		
	}
	
	private void positionControl() {
		ViewGroup.MarginLayoutParams editParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
		// The control is centred over the EditText and clamped to this view's width. Measured
		// sizes are used, so the result is meaningful only after a measure pass, which is why
		// onMeasure calls this.
		int x = editParams.leftMargin + editParams.width/2 - control.getMeasuredWidth()/2;
	
		//set control's bound
		x = Math.max(0, x);
		x = Math.min(x, getMeasuredWidth() - control.getMeasuredWidth());
		
		int topSpace = 6;
		// Example: with topMargin 50 and a control 60 tall, 50 - 60 - 6 is negative and clamps to
		// 0, so the control goes below at 50 plus the EditText height plus 6. A result of exactly
		// 0 also moves it below.
		int y = Math.max(editParams.topMargin - control.getMeasuredHeight() - topSpace, 0);
		//show control below, if not enough space
		if(y == 0) {
			y = editParams.topMargin + editText.getMeasuredHeight() + topSpace;
		}
		else { //set control's bound
			y = Math.min(y, getMeasuredHeight() - control.getMeasuredHeight());
		}
		control.setPosition(x, y);
	}

	
	//bounds of the edited text, at least minHeight tall
	public RectF getTextBounds() {
		// Width and height come from the text layout, not the view, and the height is raised to
		// minHeight; the origin is the EditText's position in this layout.
		int contentWidth = editText.getLayout().getWidth();
		int contentHeight = editText.getLayout().getHeight();
		contentHeight = Math.max(contentHeight, minHeight);
		float left = editText.getLeft();
		float top = editText.getTop();
		float right = left + contentWidth;
		float bottom = top + contentHeight;
		return new RectF(left, top, right, bottom);
	}


	public CharSequence getText() {
		return editText.getText();
	}

	public void setTextSize(float textSize) {
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public void setTextColor(int color) {
		editText.setTextColor(color);
	}
	
	public Layout buildDynamicLayout() {
	    // The shadow values come from the fields last set by setPaint.
	    TextPaint p = new ShadowTextPaint(editText.getPaint(), shadowRadius,
	        shadowDx, shadowDy, shadowColor);
	    
	    Layout layout = editText.getLayout();
	    
	    //new layout
	    DynamicLayout dl = new DynamicLayout(layout.getText(), layout.getText(), p, layout
	        .getWidth(), layout.getAlignment(), layout.getSpacingMultiplier(), layout
	        .getSpacingAdd(), true, editText.getEllipsize(), layout.getEllipsizedWidth());
	    
	    return dl;	
	}

	public EditText getEditText() {
		return editText;
	}

	public void setPaint(TextPaint paint) {
		// The control is updated first, with the text size truncated to whole pixels.
		control.reset();
		control.setSize((int) paint.getTextSize());
		control.setColor(paint.getColor());

		float radius = 0;
		// The shadow fields are zeroed first, so a paint that is not a ShadowTextPaint clears any
		// shadow left from an earlier call.
		shadowRadius = shadowDx = shadowDy = 0;
		shadowColor = 0;
		//set shadow layer
		if (paint != null) {
			if (paint instanceof ShadowTextPaint) {
				ShadowTextPaint shadowPaint = (ShadowTextPaint) paint;
				radius = shadowRadius = shadowPaint.shadowRadius;
				shadowColor = shadowPaint.shadowColor;
				shadowDx = shadowPaint.shadowDx;
				shadowDy = shadowPaint.shadowDy;
			}
		}
		// The shadow layer is applied only for a positive radius; otherwise any earlier shadow on
		// the EditText is cleared.
		if (radius > 0) {
			control.setDrawingEnabled(true);
			editText.setShadowLayer(radius, shadowDx, shadowDy, shadowColor);
		}
		else {
			editText.setShadowLayer(0, 0, 0, 0);
		}

		// Copies all attributes of the given paint into the EditText's own paint.
		editText.getPaint().set(paint);
	}
	
	public TextElement getItem() {
		return currentItem;
	}
	
	public void setItem(TextElement item) {
		currentItem = item;
		if(item != null) {
			editText.setText(item.getText2());
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Showing the editor gives the text field focus; hiding it forgets the current item.
		if(visibility == View.VISIBLE) {
			editText.requestFocus();
		}
		else {
			currentItem = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		positionControl();
	}
}
