/*
 * Radio group of pen-colour buttons that maps each button id to a colour resource. It turns
 * selection changes into colour-change events for its own listeners, and it can select the button
 * that matches a given colour.
 */
package com.pelrofen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.hosecar.trainsimulate.R;

import java.util.ArrayList;

public class ColorRadioGroup extends FixedRadioGroup {
	private SparseArray<Integer> colorMap;
	private ArrayList<ColorChangeListener> listeners2 = new ArrayList<ColorChangeListener>();
	public ColorRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}
	
	private void initListeners() {
		colorMap = new SparseArray<Integer>();
		colorMap.put(R.id.popup_color_black, getResources().getColor(R.color.pen_color_black));
		colorMap.put(R.id.popup_color_blue, getResources().getColor(R.color.pen_color_blue));
		colorMap.put(R.id.popup_color_green, getResources().getColor(R.color.pen_color_green));
		colorMap.put(R.id.popup_color_purple, getResources().getColor(R.color.pen_color_purple));
		colorMap.put(R.id.popup_color_red, getResources().getColor(R.color.pen_color_red));
		colorMap.put(R.id.popup_color_yellow, getResources().getColor(R.color.pen_color_yellow));
		colorMap.put(R.id.popup_color_orange, getResources().getColor(R.color.pen_color_orange));
		colorMap.put(R.id.popup_color_grey, getResources().getColor(R.color.pen_color_grey));
		colorMap.put(R.id.popup_color_white, getResources().getColor(R.color.pen_color_white));
	}

	@Override
	protected void onCheckedChanged(int id) {
		int checkedId = check(id);
		// check returns the previous id, or -1 when the id did not change or nothing was checked.
		// In those cases the entry with the lowest key in the SparseArray stands in as the old
		// colour.
		final int oldColor = checkedId > 0 ? colorMap.get(checkedId): colorMap.valueAt(0);
		final int newColor = id > 0 ? colorMap.get(id) : colorMap.valueAt(0);
		notifyColorChanged(oldColor, newColor);
	}
	
	private void notifyColorChanged(int oldColor, int newColor) {
		for (ColorChangeListener listener: listeners2) {
			listener.onColorChanged(oldColor, newColor);
		}
	}
	
	public void addListener(ColorChangeListener listener) {
		listeners2.add(listener);
	}
	
	public boolean notifyCheckedChanged(int color) {
		for (int index = 0; index < colorMap.size(); ++index) {
			// The first button whose colour equals the argument wins. Selecting it goes through
			// check, which informs CheckedIdListeners but not the colour listeners here. Returns
			// false if no button has that colour.
			if (colorMap.valueAt(index) == color) {
				int checkedId = colorMap.keyAt(index);
				check(checkedId);
				return true;
			}	
		}
		return false;
	}
	
	
}
