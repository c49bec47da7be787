/*
 * Builds the content views for the note toolbar's popups and routes toolbar clicks and popup show
 * and hide events to the activity's current fragment. Each create method inflates its layout only
 * while the matching NoteActivity field is null and keeps the result there, so later calls reuse
 * the same view and its state. The pen, eraser and paper panels attach listener classes that hold
 * this factory and reach back into the activity through its activity field. Initial pen and eraser
 * values come from editNoteFragment only at first build.
 */
package com.pelrofen.notes.activity;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zenlarel.digitalink.core.PenType;
import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.ShadingManager;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.notes.adapter.PenToolAdapter;
import com.pelrofen.notes.adapter.ShadingAdapter;
import com.pelrofen.notes.app.NoteApplication;
import com.pelrofen.notes.fragment.PenSettings;
import com.pelrofen.notes.fragment.PenStyle;
import com.pelrofen.view.ColorPickerView;
import com.pelrofen.view.ColorRadioGroup;
import com.pelrofen.view.HorizontalListView;
import com.pelrofen.view.StrokeWidthPreview;
import com.pelrofen.view.util.ToolbarViewProvider;

class PopupViewFactory implements ToolbarViewProvider {
	final NoteActivity activity;

	PopupViewFactory(NoteActivity aActivity) {
		super();
		this.activity = aActivity;
	}

	@Override
	public void onToolClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_voice:
			if (activity.currentFragment != null) {
				activity.currentFragment.notifyAction(v.getId(), null, (ViewGroup) activity.recordPanel);
			}
			break;
		case R.id.imageView_chagemode:
			if (activity.currentFragment != null) {
				activity.currentFragment.notifyAction(v.getId(), null, activity.toolbar);
			}

			// The mode switch runs after the fragment is notified, and only when activity.mode is
			// 1; it closes any open popup and opens editing at the viewer's current page, passing
			// the page count.
			if (activity.mode == 1) {
				AnalyticsHelper.trackEvent(activity, "ViewNoteFragment", "Button Action", "ViewNoteFragment Btn Edit", 0L);
				ActionCodeRecorder.record(3101);
				activity.popupController.hideActivePopup();
				activity.switchToEditMode("com.pelrofen.note.EDIT_PAGE", activity.viewNoteFragment.getCurrentPage(), activity.viewNoteFragment.getPageCount());
			}
			break;
		default:
			if (activity.currentFragment != null) {
				activity.currentFragment.notifyAction(v.getId(), null, activity.toolbar);
			}
		}
	}

	@Override
	public View createRecordView(View anchorView) {
		// Built once; the play, start and delete buttons all send their clicks to the activity
		// itself.
		if (activity.recordPanel == null) {
			activity.recordPanel = View.inflate(activity, R.layout.popup_record, null);
			for (int id : new int[]{R.id.tool_record_play, R.id.tool_record_start, R.id.tool_delete_record}) {
				View view = activity.recordPanel.findViewById(id);
				view.setOnClickListener(activity);
			}
		}
		return activity.recordPanel;
	}

	@Override
	public View createImageView(View anchorView) {
		if (activity.penSettingsView == null) {
			activity.penSettingsView = View.inflate(activity, R.layout.popup_pick_image, null);
			// The album, photo and map entries likewise use the activity as click listener; this
			// panel is cached in penSettingsView.
			for (int id : new int[]{R.id.album, R.id.photo, R.id.map}) {
				activity.penSettingsView.findViewById(id).setOnClickListener(activity);
			}
		}
		return activity.penSettingsView;
	}

	@Override
	public View createPenView(View anchorView) {
		// The first build fills activity fields that other listeners use later, such as colorGroup
		// and toolIcon, so those fields are only valid once this panel exists.
		if (activity.toolPanel == null) {
			activity.toolPanel = View.inflate(activity, R.layout.popup_pick_pen, null);
			activity.colorPicker = (ColorPickerView) activity.toolPanel.findViewById(R.id.pen_custom_colorpicker);
			activity.strokePreview = (StrokeWidthPreview) activity.toolPanel.findViewById(R.id.pen_preview);
			activity.toolList = (HorizontalListView) activity.toolPanel.findViewById(R.id.pen_field);
			activity.colorGroup = (ColorRadioGroup) activity.toolPanel.findViewById(R.id.pick_color);
			activity.toolIcon = (ImageView) activity.toolPanel.findViewById(R.id.custom_color_indicator);
			int defaultColor = activity.getResources().getColor(R.color.default_custom_color);
			// The tag is set before CustomColorClickListener is attached, since that listener
			// reads the color from it.
			activity.toolIcon.setTag(defaultColor);
			LayerDrawable icon = (LayerDrawable) activity.toolIcon.getDrawable();
			icon.getDrawable(0).mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
			activity.widthSeekBar = (SeekBar) activity.toolPanel.findViewById(R.id.penwidth_control);

			// The picker bitmap comes from NoteApplication: loaded directly when already cached,
			// otherwise the picker is registered as its callback.
			Bitmap bitmap = NoteApplication.getCachedBitmap();
			if (bitmap != null) {
				activity.colorPicker.loadBitmap(bitmap);
			} else {
				NoteApplication.setCallback(activity.colorPicker);
			}

			activity.colorPicker.addListener(new CustomColorListener(this));
			activity.toolIcon.setOnClickListener(new CustomColorClickListener(this));
			activity.colorGroup.addListener(new StandardColorListener(this));
			activity.toolAdapter = new PenToolAdapter(activity,
					new int[]{R.drawable.sketch_ball_point_pen, R.drawable.sketch_writing_brush, R.drawable.sketch_mark,
					R.drawable.sketch_hightlight, R.drawable.sketch_quill_pen});
			activity.toolList.setAdapter(activity.toolAdapter);
			// Default selection before any saved settings are applied; it is the same id used
			// below for pen type 4 and for unknown types.
			activity.toolAdapter.setSelectedId(2130837805L);
			activity.toolList.setOnItemClickListener(new PenStyleItemClickListener(this));

			activity.widthSeekBar.setOnSeekBarChangeListener(new PenWidthChangeListener(this));

			// Without an edit fragment at first build the panel keeps its defaults, and because
			// the panel is cached it is not refreshed on later calls.
			if (activity.editNoteFragment != null) {
				PenSettings settings = activity.editNoteFragment.getPenSettings();
				PenStyle style = settings.getCurrentPen();
				float[] range = new float[2];
				PenType.getPenWidthRange(settings.penType, range);
				activity.strokePreview.setMinWidth((int) range[1]);
				activity.strokePreview.setStrokeWidth((int) range[0]);

				// Set after the width listener is attached, so a change in progress also reaches
				// PenWidthChangeListener.
				activity.widthSeekBar.setProgress(style.width);
				activity.strokePreview.setProgressValue(style.width);

				// select the tool entry that matches the current pen type
				long toolId;
				// Types 1, 3, 4, 5 and 6 each get their own list entry, the same codes
				// PenStyleItemClickListener sends; any other type falls back to the entry for 4.
				switch (settings.penType) {
				case 1:
					toolId = 2130837808L;
					break;
				case 3:
					toolId = 2130837806L;
					break;
				case 4:
					toolId = 2130837805L;
					break;
				case 5:
					toolId = 2130837809L;
					break;
				case 6:
					toolId = 2130837810L;
					break;
				default:
					toolId = 2130837805L;
					break;
				}
				activity.toolAdapter.setSelectedId(toolId);
				// If the standard color group does not accept the saved color, the custom picker
				// is set to it instead.
				if (!activity.colorGroup.notifyCheckedChanged(style.color)) {
					activity.colorPicker.setColor(style.color);
				}
			}
		}
		return activity.toolPanel;
	}

	@Override
	public View createEraserView(View anchorView) {
		if (activity.colorSettingsView == null) {
			activity.colorSettingsView = View.inflate(activity, R.layout.popup_pick_eraser, null);
			SeekBar widthSeekBar = (SeekBar) activity.colorSettingsView.findViewById(R.id.eraser_width_control);
			StrokeWidthPreview preview = (StrokeWidthPreview) activity.colorSettingsView.findViewById(R.id.eraser_width_preview);
			widthSeekBar.setOnSeekBarChangeListener(new EraserWidthChangeListener(this, preview));
			activity.colorSettingsView.findViewById(R.id.eraser_clear).setOnClickListener(activity);

			if (activity.editNoteFragment != null) {
				// Applied after the listener is attached so a changed width also reaches
				// EraserWidthChangeListener and its preview.
				widthSeekBar.setProgress(activity.editNoteFragment.getPenSettings().eraserWidth);
			}
		}
		return activity.colorSettingsView;
	}

	@Override
	public View createPaperView(View anchorView) {
		if (activity.pageMenuView == null) {
			activity.pageMenuView = View.inflate(activity, R.layout.popup_change_paper, null);
			final AdapterView field = (AdapterView) activity.pageMenuView.findViewById(R.id.pick_shading_field);
			// The adapter is built from ShadingManager's list, so positions in
			// PaperItemClickListener map back through ShadingManager.
			activity.listAdapter = new ShadingAdapter(activity, ShadingManager.getShadingResIds());
			activity.listAdapter.setSelectionMode(2);
			field.setAdapter(activity.listAdapter);

			field.setOnItemClickListener(new PaperItemClickListener(this));
		}
		return activity.pageMenuView;
	}

	@Override
	public void onPopupShown(PopupWindow window, int controllerId) {
		// Show and hide events reach the fragment as codes -7 and -5 with the popup's controller
		// id and content view; nothing happens without a current fragment.
		if (activity.currentFragment != null) {
			activity.currentFragment.notifyAction(-7, Integer.valueOf(controllerId), (ViewGroup) window.getContentView());
		}
	}

	@Override
	public void onPopupHidden(PopupWindow window, int controllerId) {
		if (activity.currentFragment != null) {
			activity.currentFragment.notifyAction(-5, Integer.valueOf(controllerId), (ViewGroup) window.getContentView());
		}
	}

}
