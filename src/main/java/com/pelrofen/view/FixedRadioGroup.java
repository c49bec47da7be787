package com.pelrofen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.pelrofen.notes.StrokeStyleable;

import java.util.ArrayList;

/**
 * A radio group laid out as a RelativeLayout that keeps a single
 * CompoundButton child checked.
 * 
 */
public class FixedRadioGroup extends RelativeLayout {

	private ArrayList<CheckedIdListener> listeners = new ArrayList<CheckedIdListener>();
	private HierarchyChangeListener hierarchyListener;
	int checkedId;
	CompoundButton.OnCheckedChangeListener checkedListener;
	boolean suppressCheck = false;

	public FixedRadioGroup(Context context, AttributeSet attr) {
		super(context, attr);

		TypedArray a = context.obtainStyledAttributes(attr,
				StrokeStyleable.radioGroupAttrs, 0, 0);
		// The initial checked id comes from the first styled attribute; -1 means none.
		int id = a.getResourceId(0, -1);
		if (id != -1) {
			checkedId = id;
			setChildChecked(id, true);
		}

		a.recycle();

		initListeners();
	}

	private void initListeners() {
		checkedListener = new CheckedChangeListener(this);
		hierarchyListener = new HierarchyChangeListener(this);
		// The base listener is installed directly; later calls to the override only set its
		// delegate.
		super.setOnHierarchyChangeListener(hierarchyListener);
	}

	@Override
	public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
		hierarchyListener.delegate = listener;
	}

	/**
	 * Checks the input radio button
	 * 
	 * @param id
	 *            the id of the radio button
	 * @return the id of the old checked radio button
	 */
	public int check(int id) {
		// Returns -1 for no id or an unchanged selection, so callers cannot tell those apart from
		// "nothing was checked before".
		if (id == -1 || id == checkedId) {
			return -1;
		} else {
			int oldId = -1;
			// uncheck old checked item
			if (checkedId != -1) {
				oldId = checkedId;
				setChildChecked(checkedId, false);
			}
			// check the new one
			setChildChecked(id, true);
			// checkedId is still the new id's predecessor only until here, so the old button is
			// unchecked first.
			setCheckedId(id);
			return oldId;
		}
	}

	public void setCheckedId(int id) {
		if (checkedId != id) {
			setChildChecked(checkedId, false);
			this.checkedId = id;		
			if (checkedId != -1) {
				setChildChecked(checkedId, true);
			}
			
			// Listeners run only when the id really changes.
			notifyCheckedChanged(id);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof CompoundButton) {
			final CompoundButton button = (CompoundButton) child;
			if (button.isChecked()) {
				// A child added already checked becomes the selection while the suppressCheck flag
				// is set.
				suppressCheck = true;
				check(button.getId());
				suppressCheck = false;
			}
		}

		super.addView(child, index, params);
	}

	public void addCheckedIdListener(CheckedIdListener listener) {
		listeners.add(listener);
	}

	/** The checked id given in the layout is shown once the buttons are there. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setChildChecked(checkedId, true);
	}

	private void notifyCheckedChanged(int id) {
		for (CheckedIdListener listener: listeners) {
			listener.onCheckedChanged(this, id);
		}
	}
	
	private void setChildChecked(int id, boolean checked) {
		// Ids that are not CompoundButton children are ignored.
		View child = findViewById(id);
		if (child != null && child instanceof CompoundButton) {
			((CompoundButton) child).setChecked(checked);
		}
	}
	
	protected void onCheckedChanged(int checkedId) {
		check(checkedId);
	}

}
