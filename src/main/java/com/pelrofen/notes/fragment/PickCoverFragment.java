/*
 * Lets the user pick a notebook's title and cover: mode 1 creates a new notebook and also chooses
 * a paper shading, and mode 2 edits an existing note. createView builds the lists and, in mode 2,
 * pre-fills them from the note row given by setNoteId, which must be called before the view is
 * created. Item and confirm clicks go to listener objects that receive this fragment. createNote
 * launches NoteActivity with the chosen title, cover and shading, while saveTitle writes changes
 * to the existing note. Both reject empty titles, titles over 256 characters, and new titles that
 * are already taken.
 */
package com.pelrofen.notes.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.hosecar.trainsimulate.R;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.notes.activity.NoteActivity;
import com.pelrofen.notes.adapter.CoverAdapter;
import com.pelrofen.notes.adapter.ShadingAdapter;
import com.pelrofen.audio.CoverProvider;
import com.pelrofen.audio.NoteDatabase;
import com.pelrofen.audio.ShadingManager;
import com.pelrofen.view.HorizontalListView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class PickCoverFragment extends DialogFragment {
	/**
	 * The value is 1 to create and 2 to edit, read from the arguments in onCreate with a default
	 * of 1.
	 */
	int mode;
	private EditText titleEdit;
	private HorizontalListView coverList;
	private HorizontalListView shadingList;
	CoverAdapter coverAdapter;
	/**
	 * This field holds a ShadingAdapter, is assigned only in mode 1, and stays null in mode 2.
	 */
	CoverAdapter shadingAdapter;

	/**
	 * The id stays 0 until setNoteId is called; mode 2 queries the note with this id.
	 */
	private long noteId = 0;
	private String originalTitle;
	private int coverId;

	public static PickCoverFragment newInstance(int mode) {
		PickCoverFragment f = new PickCoverFragment();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getArguments().getInt("mode", 1);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog ret = super.onCreateDialog(savedInstanceState);
		// The no-title feature has to be requested before the dialog's content view is set, which
		// happens after this method returns.
		ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ret.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return ret;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = createView(inflater);
		return ret;
	}

	private View createView(LayoutInflater inflater) {
		View ret = inflater.inflate(R.layout.note_cover_fragment, null);

		titleEdit = (EditText) ret.findViewById(R.id.title_edit);
		coverList = (HorizontalListView) ret.findViewById(R.id.cover_list);
		shadingList = (HorizontalListView) ret.findViewById(R.id.shading_list);

		titleEdit.setSelectAllOnFocus(true);

		coverAdapter = new CoverAdapter(getActivity(),
				CoverProvider.getCoverResIds());
		coverAdapter.setSelectionMode(2);
		// Cover id 0 starts out selected; in mode 2 the stored cover id replaces it.
		coverAdapter.setSelectedId(0L);
		coverList.setOnItemClickListener(new PickCoverItemClickListener(this));

		if (mode == 2) {
			ret.findViewById(R.id.shading_field).setVisibility(View.GONE);

			Cursor cursor = NoteDatabase.queryNote(getActivity(), noteId,
					new String[] { "title", "cover_id" });
			// If no row is found, originalTitle stays null and coverId stays 0, so saveTitle
			// treats any non-empty title as changed.
			if (cursor != null && cursor.moveToFirst()) {
				originalTitle = cursor.getString(0);
				titleEdit.setText(originalTitle);
				titleEdit.selectAll();
				// The stored cover is kept so that saveTitle can tell whether anything changed.
				coverId = cursor.getInt(1);
				coverAdapter.setSelectedId(coverId);

				cursor.close();
			}
		} else {
			final String defaultTitle = getDefaultTitle();
			// The hint shows a generated unique title, and getTitleText falls back to it when the
			// field is left empty.
			titleEdit.setHint(defaultTitle);

			shadingAdapter = new ShadingAdapter(getActivity(),
					ShadingManager.getShadingResIds());
			shadingAdapter.setSelectionMode(2);
			shadingAdapter.setSelectedId(0L);
			shadingList
					.setOnItemClickListener(new PickPaperItemClickListener(this));

			shadingList.setAdapter(shadingAdapter);
		}

		coverList.setAdapter(coverAdapter);

		View okV = ret.findViewById(R.id.btn_confirm);
		if (okV != null) {
			okV.setOnClickListener(new PickCoverConfirmClickListener(this));
		}

		return ret;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}

	public boolean saveTitle() {
		boolean ok = false;
		String title = titleEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)
				|| title.length() > 256) {
			if (TextUtils.isEmpty(title)) {
				Toast.makeText(getActivity(), R.string.a_msg_title_empty,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), R.string.a_msg_title_too_long,
						Toast.LENGTH_LONG).show();
			}
		} else {
			final int selectedCoverId = (int) coverAdapter.getSelectedId();
			final boolean isTitleChanged = !title.equals(originalTitle);
			// When nothing changed, the method reports success without writing. For example, a
			// stored cover of 3, a selected cover of 3 and the same title give ok with no update.
			if (coverId == selectedCoverId && !isTitleChanged) {
				ok = true;
			} else if (isTitleChanged
					&& !NoteDatabase.isTitleAvailable(getActivity(), title)) {
				Toast.makeText(getActivity(), R.string.a_msg_title_exist,
						Toast.LENGTH_LONG).show();
			} else {
				try {
					NoteDatabase.updateNoteCover(getActivity(), noteId,
							selectedCoverId, title, isTitleChanged);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
				ok = true;
			}
		}
		return ok;
	}

	public boolean createNote() {
		boolean ok = false;
		// An empty field yields the hint. A field of only spaces is non-empty, so it trims to ""
		// and triggers the empty-title toast.
		String title = getTitleText();
		if (TextUtils.isEmpty(title)
				|| title.length() > 256) {
			if (TextUtils.isEmpty(title)) {
				Toast.makeText(getActivity(), R.string.a_msg_title_empty,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), R.string.a_msg_title_too_long,
						Toast.LENGTH_LONG).show();
			}
		} else if (!NoteDatabase.isTitleAvailable(getActivity(), title)) {
			Toast.makeText(getActivity(), R.string.a_msg_title_exist,
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(getActivity(), NoteActivity.class);
			intent.setAction("com.pelrofen.note.NEW");
			intent.putExtra("arg_title", title);
			intent.putExtra("arg_cover", getCoverId());
			// The extra carries the shading code from ShadingManager, not the adapter's selected
			// id.
			intent.putExtra("arg_shading", getShadingId());
			startActivity(intent);
			ok = true;
		}
		return ok;
	}

	private String getDefaultTitle() {
		final String prefix = getActivity().getString(
				R.string.a_default_title_prefix);
		return NoteDatabase.generateUniqueTitle(getActivity(), prefix);
	}

	public String getTitleText() {
		String ret;
		// The title-change event is recorded only when the user typed something, and again on each
		// call.
		if (TextUtils.isEmpty(titleEdit.getText())) {
			ret = titleEdit.getHint().toString();
		} else {
			AnalyticsHelper.trackEvent(getActivity(),
					"CoverFragment", "Input Action",
					"CoverFragment Change Title", 0L);
			ActionCodeRecorder.record(2002);
			ret = titleEdit.getText().toString().trim();
		}
		return ret;
	}

	public int getCoverId() {
		return (int) coverAdapter.getSelectedId();
	}

	public int getShadingId() {
		return ShadingManager.getShadingCode((int) shadingAdapter
				.getSelectedId());
	}
}
