/*
 * Text-style panel that backs a text editor control with a size seek bar, a colour radio group and
 * a shadow toggle. On inflation it restores size, colour and shadow from the pen_setting
 * preferences and wires the three widgets to listener objects; on detach it writes the same values
 * back. Size moves between the seek bar's 0–100 progress and pixels through the min and max sizes
 * set in the constructor.
 */
package com.pelrofen.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.view.TextEditorControl;
import com.pelrofen.note.engine.view.TextStyleCallback;

public class CustomTextControl extends TextEditorControl {
	
    private SeekBar sizeSeekBar;
    private ColorRadioGroup colorGroup;
    ImageView shadowControl;
    TextView sizeIndicator;

    public CustomTextControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		minTextSize = getResources().getDimensionPixelSize(R.dimen.texteditor_min_textsize);
		maxTextSize = getResources().getDimensionPixelSize(R.dimen.texteditor_max_textsize);
		
	}

	/***
     * Initialize UI controls after view is inflated from XML
     */
    @Override
    protected void onFinishInflate() {
    	SharedPreferences prefs = getContext().getSharedPreferences("pen_setting", Context.MODE_PRIVATE);
    	textColor = prefs.getInt("textbox_color", getResources().getColor(R.color.pen_color_black));
    	textSize = prefs.getInt("textbox_size", minTextSize);
    	this.sizeIndicator = (TextView) this.findViewById(R.id.textsize_indicator);
    	sizeIndicator.setText("" + textSize);

		this.sizeSeekBar = (SeekBar) this.findViewById(R.id.textsize_control);
        this.colorGroup = (ColorRadioGroup) this.findViewById(R.id.text_color);
        this.shadowControl = (ImageView) this.findViewById(R.id.textshadow_control);
        
        // Maps pixels to 0–100: with min 12, max 52 and size 32, (20 * 100) / 40 = 50. Max and min
        // must differ.
        sizeSeekBar.setProgress((textSize - minTextSize)  * 100 / (maxTextSize - minTextSize));	
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));	
        colorGroup.addListener(new ColorSelectListener(this));
        // Selects the button for the stored colour after the listener is added. This path does not
        // fire ColorChangeListeners, so the colour is not sent again, and a colour with no button
        // leaves the group as it was.
        colorGroup.notifyCheckedChanged(textColor);
        
        this.shadowControl.setSelected(prefs.getBoolean("textbox_shadow", false));
        this.shadowControl.setOnClickListener(new ShadowToggleListener(this));
    }

    @Override
    public void reset() {
    	this.colorGroup.check(R.id.popup_color_black);
    	this.sizeSeekBar.setProgress(0);
    	this.shadowControl.setSelected(false);
    }

    @Override
    public void setColor(int color) {
    	// The base class shows the colour through setCheckedColor.
    	super.setColor(color);
    }

    @Override
    public void setSize(int size) { 	
    	super.setSize(size);
    	// Progress comes from the textSize field after the base call, not from the size argument.
    	int progress = (textSize - minTextSize) * 100 / (maxTextSize - minTextSize);
    	sizeSeekBar.setProgress(progress);
    }
    
    @Override
	public void setCheckedColor(int color) {
    	// Only black, white and grey are mapped to a button here; any other colour leaves the
    	// current selection unchanged.
    	if (color == getResources().getColor(R.color.pen_color_black)) {
    		this.colorGroup.check(R.id.popup_color_black);
    	} else if (color == getResources().getColor(R.color.pen_color_white)) {
    		this.colorGroup.check(R.id.popup_color_white);
    	} else if (color == getResources().getColor(R.color.pen_color_grey)) {
    		this.colorGroup.check(R.id.popup_color_grey);
    	}
	}

	@Override
    public void setDrawingEnabled(boolean enabled) {
        this.shadowControl.setSelected(enabled);
    }

    @Override
    public void setListener(TextStyleCallback listener) {
    	super.setListener(listener);
    	// The new listener is given the current size, colour and shadow state at once. The shadow
    	// uses the inverted text colour, no offset and a radius of textSize / 6, e.g. 6 for size
    	// 36. This reads shadowControl, so it must come after onFinishInflate.
    	this.listener.setTextSize(textSize);
    	this.listener.setTextColor(textColor);
    	this.listener.setShadow(shadowControl.isSelected(), NoteUtils.invertColor(textColor), 0, 0, textSize / 6);
    }

	@Override
	protected void onDetachedFromWindow() {
		// Settings are written before the base class handles the detach; commit writes them
		// synchronously.
		saveSettings();
		super.onDetachedFromWindow();
	}

	private void saveSettings() {
		SharedPreferences prefs = getContext().getSharedPreferences(
				"pen_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit().putInt("textbox_size", textSize);
		editor.putInt("textbox_color", textColor);
		editor.putBoolean("textbox_shadow", shadowControl.isSelected());
		editor.commit();
	}
}
