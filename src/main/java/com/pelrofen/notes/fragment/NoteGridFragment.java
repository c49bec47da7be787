/*
 * Shows the notes in a grid fed by a CursorLoader and drives a multi-select mode through an
 * ActionMode. onCreateView builds the grid and adapter once. onStart restarts the loader,
 * onLoadFinished hands each cursor to the adapter, and onStop drops it. Menu actions route through
 * handleMenuItem, which creates notebooks, toggles selection, confirms deletion and starts the PDF
 * export. The adapter's mode 2 means selecting and mode 1 means browsing, and allSelected tracks
 * whether the select-all item currently reads as deselect.
 */
package com.pelrofen.notes.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hosecar.trainsimulate.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.notes.activity.CoverActivity;
import com.pelrofen.notes.adapter.NoteGridAdapter;
import com.pelrofen.notes.app.FeedbackLauncher;
import com.pelrofen.notes.provider.NotesTable;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.DeviceUtils;
import com.pelrofen.view.CustomGridView;

public class NoteGridFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private CustomGridView gridView;
	private final String[] projection = new String[] { "_id",
			"cover_id", "modified_time",
			"title", "_data",
			"created_time", "other_2" };
	NoteGridAdapter adapter;
	/**
	 * This is the default newest-first order; onCreate replaces it from the "sort_order"
	 * preference. The sort dialog preselects index 0 only when sortOrder equals this exact string.
	 */
	String sortOrder = "created_time DESC";
	private View.OnClickListener itemCheckListener = new NoteEditClickListener(
			this);
	ActionMode actionMode;
	private ActionMode.Callback actionModeCallback = new NoteActionModeCallback(
			this);
	private boolean allSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sortOrder = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("sort_order", "created_time DESC");
		Intent intent = getActivity().getIntent();
		// The check runs only on a first creation, so a restore after rotation does not open the
		// new-notebook flow again for the same intent.
		if (savedInstanceState == null && intent != null
				&& "com.pelrofen.note.NEW_NOTEBOOK"
						.equals(intent.getAction())) {
			createNewNotebook();
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		// The grid is kept in a field and reused when the view is recreated, so setupGrid and the
		// adapter are made once per fragment instance.
		if (gridView == null) {
			gridView = ((CustomGridView) paramLayoutInflater.inflate(
					R.layout.fragment_main, null));
			gridView.setDivider(getResources().getDrawable(
					R.drawable.main_grid_divider));
			gridView.setDividerHeight(getResources().getDimensionPixelSize(
					R.dimen.main_grid_divider_height));
			setupGrid();
		}
		return gridView;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		CommonUtil.logInfo("NoteGridFragment", "onSaveInstanceState");
		super.onSaveInstanceState(bundle);
		adapter.saveState(bundle);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CommonUtil.logInfo("NoteGridFragment", "onViewCreated");
		// This runs after onCreateView, so the adapter exists. If the restored state is selection
		// mode 2, the action mode restarts and the select-all title is recomputed.
		adapter.restoreState(savedInstanceState);
		if (adapter.getMode() == 2) {
			startActionMode();
			updateSelectAllItem();
		}
	}

	private void setupGrid() {
		adapter = new NoteGridAdapter(getActivity(), null, 0);
		adapter.setEditClickListener(itemCheckListener);
		gridView.setAdapter(adapter);
		adapter.setSortOrder(sortOrder);

		gridView.setOnItemLongClickListener(new NoteItemLongClickListener(this));
		gridView.setOnItemClickListener(new NoteItemClickListener(this));

	}

	final void startActionMode() {
		CommonUtil.logInfo("NoteGridFragment", "Main Start Action Mode");
		// The mode is set before the action mode starts, so the adapter is already selecting when
		// the callback runs. Long-clicks stay off until endActionMode.
		adapter.setMode(2);
		actionMode = ((ActionBarActivity) getActivity())
				.startActionMode(actionModeCallback);
		gridView.setLongClickable(false);
	}

	final void endActionMode() {
		CommonUtil.logInfo("NoteGridFragment", "Main End Action Mode");
		adapter.clearSelection();
		adapter.setMode(1);
		gridView.setLongClickable(true);
		// Resetting the flag means the next select-all press selects everything rather than
		// clearing.
		allSelected = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// restartLoader, rather than initLoader, runs a fresh query on every start, so a changed
		// sortOrder takes effect.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// This releases the adapter's cursor while the fragment is stopped; the restart in onStart
		// supplies a new one.
		adapter.changeCursor(null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = new CursorLoader(getActivity(),
				NotesTable.notesUri, projection, null, null,
				"other_2 DESC ," + sortOrder);
		// Content changes trigger a re-query at most once every 500 ms.
		loader.setUpdateThrottle(500);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		onCursorLoaded(loader, cursor);
	}

	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		adapter.setSortOrder(sortOrder);
		adapter.changeCursor(cursor);
		// A new cursor can change the row count, so the select-all title is resynced against the
		// checked count.
		updateSelectAllItem();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	public boolean handleMenuItem(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.main_new:
			AnalyticsHelper.trackEvent(getActivity(), "MainActivity", "Menu Action", "MainActivity Menu NewNote", 0L);
			ActionCodeRecorder.record(1001);
			createNewNotebook();
			break;
		case R.id.main_mutiselect:
			AnalyticsHelper.trackEvent(getActivity(), "MainActivity", "Menu Action", "MainActivity Menu MultiSelect", 0L);
			ActionCodeRecorder.record(1002);
			startActionMode();
			break;
		case R.id.main_sort:
			AnalyticsHelper.trackEvent(getActivity(), "MainActivity", "Menu Action", "MainActivity Menu SortOrder", 0L);
			ActionCodeRecorder.record(1003);
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.a_action_sort)
					.setSingleChoiceItems(
							R.array.a_sort_order,
							sortOrder.equals("created_time DESC") ? 0 : 1,
							new SortOrderDialogListener(this)).create().show();
			break;
		case R.id.main_feedback:
			FeedbackLauncher.showLogReportDialog(getActivity());
			break;
		case R.id.main_about:
			// An About fragment already registered under this tag is reused instead of creating a
			// new one.
			DialogFragment about = (DialogFragment) getFragmentManager()
					.findFragmentByTag("AboutFragment");
			if (about == null) {
				about = new AboutDialogFragment();
			}
			about.show(getFragmentManager(), "AboutFragment");
			break;
		case R.id.selectAll:
			AnalyticsHelper.trackEvent(getActivity(),
					"MainActivity", "Menu Action",
					"MainActivity Menu Multi Select All", 0L);
			ActionCodeRecorder.record(1006);
			// The toggle follows the flag rather than counts; updateSelectAllItem later resyncs
			// the flag from the actual counts.
			if (allSelected) {
				item.setTitle(R.string.a_global_label_select_all);
				allSelected = false;
				adapter.clearSelection();
			} else {
				adapter.selectAll();
				allSelected = true;
				item.setTitle(R.string.a_action_btn_deselectall);
			}
			break;
		case R.id.delete:
			AnalyticsHelper.trackEvent(getActivity(),
					"MainActivity", "Menu Action",
					"MainActivity Menu Multi Delete", 0L);
			ActionCodeRecorder.record(1004);
			if (hasSelection()) {
				// The count is passed twice, once to choose the plural form and once as the format
				// argument. For 3 checked notes, the plural form is chosen and "3" is inserted.
				AlertDialogFragment confirmDelete = AlertDialogFragment
						.createWithText(
								getString(R.string.delete),
								getResources()
										.getQuantityString(
												R.plurals.a_msg_delete_note,
												adapter.getCheckedIds().size(),
												adapter.getCheckedIds().size()));
				// With a null negative listener, cancel only dismisses the dialog.
				confirmDelete.setButtonListeners(new DeleteNoteConfirmListener(
						this), null);
				confirmDelete.show(getFragmentManager(), "DeleteDialogFragment");
			}
			break;
		case R.id.share:
			AnalyticsHelper.trackEvent(getActivity(),
					"MainActivity", "Menu Action",
					"MainActivity Menu Multi Share", 0L);
			ActionCodeRecorder.record(1005);
			if (hasSelection()) {
				new ExportPdfTask(this).execute();
			}
			break;
		}
		// The method reports the item as handled even for ids none of the cases match.
		return true;
	}

	public void createNewNotebook() {
		AnalyticsHelper.trackEvent(getActivity(), "Widget", "Button Action", "Widget Btn New Notebook", 0L);
		ActionCodeRecorder.record(5004);
		// Tablets pick the cover in a PickCoverFragment dialog in mode 1; other devices open
		// CoverActivity with use_mode 1.
		if (DeviceUtils.isTablet(getActivity())) {
			PickCoverFragment newNog = PickCoverFragment
					.newInstance(1);
			newNog.setCancelable(true);
			newNog.show(getFragmentManager(), "PickCoverFragment");
		} else {
			Intent intent = new Intent(getActivity(), CoverActivity.class);
			intent.putExtra("use_mode", 1);
			startActivity(intent);
		}
	}

	private boolean hasSelection() {
		// The toast is shown here as a side effect, so callers only branch on the result.
		boolean hasSelection = adapter.getCheckedIds().size() > 0;
		if (!hasSelection) {
			Toast.makeText(getActivity(), R.string.a_msg_no_note_selected,
					Toast.LENGTH_LONG).show();
		}
		return hasSelection;
	}

	final void updateSelectAllItem() {
		if (actionMode != null) {
			Menu am = actionMode.getMenu();
			MenuItem selectAllItem = am.findItem(R.id.selectAll);
			if (selectAllItem != null) {
				// With an empty grid both counts are 0, so the item reads deselect-all and
				// allSelected becomes true.
				if (adapter.getCheckedCount() == adapter.getCount()) {
					selectAllItem.setTitle(R.string.a_action_btn_deselectall);
					allSelected = true;
				} else {
					selectAllItem
							.setTitle(R.string.a_global_label_select_all);
					allSelected = false;
				}
			}
		}
	}

}
