/*
 * Shows a note's pages read-only in a pager, with previous and next buttons and an "n/total"
 * indicator in a bottom bar. A cursor loader with id 0 queries the page rows of the note whose id
 * comes from the launching intent; its cursor feeds the pager adapter and, when the mark filter is
 * off, the thumbnail adapter of a page-manage popup. Loader id 1, run through loaderCallbacks,
 * supplies the filtered list for that popup. currentPos is the shared position: it is restored
 * from saved state, set by each indicator update and re-applied after every load.
 */
package com.pelrofen.notes.fragment;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.CustomViewPager;
import android.support.v4.view.FixedViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.BitmapLoadCallback;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.DeviceUtils;
import com.pelrofen.audio.NoteDatabase;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.notes.activity.NoteActivity;
import com.pelrofen.notes.activity.PopupController;
import com.pelrofen.notes.adapter.BasePageAdapter;
import com.pelrofen.notes.adapter.CursorPageAdapter;
import com.pelrofen.notes.adapter.NotePagerAdapter;
import com.pelrofen.notes.provider.PagesTable;
import com.pelrofen.view.HorizontalListView;
import com.pelrofen.view.RecordPlayView;
import com.pelrofen.view.util.ToolbarController;

public class ViewNoteFragment extends Fragment 
		implements LoaderManager.LoaderCallbacks<Cursor>, PopupController {
	
	private static final String TAG = "ViewNoteFragment";
	
	/**
	 * Bundle key for currentPos; onSaveInstanceState writes it and onCreate reads it back.
	 */
	private static final String KEY_CURRENT_POS = "current_pos";
	
	private FixedViewPager viewPager;
	private NotePagerAdapter pagerAdapter;	
	
	/**
	 * True while the manage list shows the loader-1 cursor; onLoadFinished then leaves the manage
	 * adapter alone.
	 */
	boolean markFilterOn = false;
	private View rootView;
	/**
	 * Last position passed to updatePageIndicator; it can run ahead of the pager until a load
	 * re-applies it.
	 */
	private int currentPos;
	private int popupMaxWidth;
	private View bottomBar;
	private TextView pageIndicator;
	private View prePageButton;
	private View nextPageButton;
	HorizontalListView manageList;
	CursorPageAdapter manageAdapter;
	private PopupWindow popupWindow;
    View popupView;
	Cursor cursor;
	long noteId;
	String notePath;
	/**
	 * Columns read for each page row; sharing reads image_uri from this projection.
	 */
	final String[] projection = { "_id", "_data",
			"note_id", "image_uri", "thumb_uri",
			"order_stub", "audio_uri", "other_4",
			"mark"};
	
	/**
	 * These listeners are made once per fragment instance and reattached whenever the view is
	 * rebuilt.
	 */
	private CustomViewPager.OnPageChangeListener pageChangeListener = new ViewNotePageChangeListener(this);
	
	private View.OnClickListener clickListener = new ViewNoteClickListener(this);
	
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new ViewNoteLoaderCallbacks(this);
	
    public ViewNoteFragment() {
	}
    
    @Override
    public boolean isOpen()
    {
    	// Always false.
    	return false;
    }

    @Override
    public boolean onBackPressed() {
    	// The view screen has nothing of its own to close on the back key.
    	return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.action_view_note, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        onMenuClicked(item.getItemId());
        return true;
    }
    
    /**
     * Handles the action items: share sends the current page image, delete asks for confirmation,
     * new page is handed to the activity, land_more opens a popup menu and home returns to the
     * main screen.
     */
    protected void onMenuClicked(int menuId) {
		CommonUtil.logInfo(TAG, "onMenuClicked:" + menuId);
		Intent intent;
		switch (menuId) {
		case R.id.share:
                AnalyticsHelper.trackEvent(getActivity(),"NoteActivity", "Menu Action", "NoteActivity Menu Share Page", 0);
                ActionCodeRecorder.record(3003);
			// Before the first load there is no cursor, so sharing does nothing.
			if (cursor != null) {
				// The cursor row is chosen by the pager's current item; the image path is the note
				// directory followed by that row's image_uri value.
				cursor.moveToPosition(getCurrentPage());
				final String name = cursor.getString(cursor
						.getColumnIndex("image_uri"));
				final String imagePath = NoteFileStore.getNoteDir(notePath) + name;
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
						+ imagePath));
				startActivity(Intent.createChooser(intent, getString(R.string.a_label_share_page)));
			}
			break;
		case R.id.delete:
			AnalyticsHelper.trackEvent(getActivity(), "NoteActivity", "Menu Action", "NoteActivity Menu Delete Page", 0);
			ActionCodeRecorder.record(3002);
			// With one page left, the dialog says the note goes too, and the same flag is handed
			// to the delete listener.
			final boolean isLastPage = getPageCount() == 1;
			final int messageId = isLastPage? 
					R.string.a_msg_delete_page_and_note : R.string.a_msg_delete_one_page;
			final AlertDialogFragment dialog = AlertDialogFragment.createWithResIds(R.string.delete, messageId);
			dialog.setButtonListeners(new ViewNoteDeleteDialogListener(this, isLastPage), null);
			dialog.show(getFragmentManager(), "DeleteDialogFragment");
			break;
		case R.id.new_page:
			AnalyticsHelper.trackEvent(getActivity(), "NoteActivity", "Menu Action", "NoteActivity Menu New Page", 0);
			ActionCodeRecorder.record(3001);
			((NoteActivity)getActivity()).addNewPage();
			break;
		case R.id.land_more:
			// On older devices this item does nothing.
			if (DeviceUtils.isHoneycombOrLater()) {
				final View anchorView = rootView.findViewById(R.id.land_more);
				final PopupMenu popupMenu = new PopupMenu(getActivity(), anchorView);
				final MenuInflater menuInflate = popupMenu.getMenuInflater();
				menuInflate.inflate(R.menu.view_note_more, popupMenu.getMenu());
				popupMenu.setOnMenuItemClickListener(new ViewNoteMenuItemClickListener(this));
				popupMenu.show();
			}
			break;
		case android.R.id.home:
			AnalyticsHelper.trackEvent(getActivity(),"NoteActivity", "Menu Action", "NotetActivity Menu View Return Home", 0);
            ActionCodeRecorder.record(3005);
			intent = new Intent("com.pelrofen.note.SHOW_MAINSCREEN");
			// CLEAR_TOP finishes any activities above an existing main screen in the task before
			// it is shown, and this activity finishes as well.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
			break;
		default:
			break;
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getActivity().getIntent();
		notePath = intent.getStringExtra("note_path");
		// A missing extra gives -1, which the check below treats as invalid and uses to finish the
		// activity.
		noteId = intent.getLongExtra("note_id", -1);
		
		// On first creation currentPos keeps its default of 0.
		if (savedInstanceState != null) {
			currentPos = savedInstanceState.getInt(KEY_CURRENT_POS, 0);
		}
		CommonUtil.logInfo(TAG, "onCreate>>>notePath:" + notePath + ",noteId:"
				+ noteId + ",pos:" + currentPos);
		if (noteId < 0) {
			getActivity().finish();
			CommonUtil.logError(TAG, "finish>>>noteId < 0");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CommonUtil.logInfo(TAG, "ViewNoteFragment onCreateView");
		rootView = inflater.inflate(R.layout.fragment_view_note, null);
		bottomBar = rootView.findViewById(R.id.note_page_bottombar);
		viewPager = (FixedViewPager) rootView.findViewById(R.id.list_viewpager);
		pageIndicator = (TextView) bottomBar.findViewById(R.id.page_indicator);
		pageIndicator.setOnClickListener(clickListener);
		prePageButton = bottomBar.findViewById(R.id.pre_page);
		prePageButton.setOnClickListener(clickListener);
		nextPageButton = bottomBar.findViewById(R.id.next_page);
		nextPageButton.setOnClickListener(clickListener);
        final int[] menuViews = new int[] { R.id.land_more, R.id.new_page };
        for (final int menuView : menuViews) {
            final View view = rootView.findViewById(menuView);
            // A layout may lack either item, so the listener is attached only to views that are
            // present.
            if (view != null) {
                final View.OnClickListener listener = new ViewNoteToolbarClickListener(this);
                view.setOnClickListener(listener); 
            }
        }
		// The pager is set up before any load finishes, possibly with a null cursor;
		// onLoadFinished swaps real data in later.
		setupPager();
		return rootView;
	}

	private void setupPager() {
		pagerAdapter = new NotePagerAdapter(getActivity(), cursor, notePath);
		pagerAdapter.setCallback(viewPager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnScaleListener(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(currentPos);
		final int[] size = NoteDatabase.getPageSize(getActivity(), noteId);
		// Without a stored page size the pager keeps its own sizing.
		if (size != null) {
			viewPager.setSpecBmpSize(size[0], size[1]);
		}
	}
	
	@Override
	public void onDestroy() {
		CommonUtil.logInfo(TAG, "ViewNoteFragment onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		CommonUtil.logInfo(TAG, "ViewNoteFragment onDestroyView");
		// The callback and adapter are detached before the fields are cleared, so the pager holds
		// no link to the released adapter.
		pagerAdapter.setCallback((BitmapLoadCallback) null);
		viewPager.setAdapter(null);
		pagerAdapter = null;
		viewPager = null;
		cursor = null;
		manageAdapter = null;
		popupWindow = null;
		rootView = null;
		pageIndicator = null;
		bottomBar = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Restarted on every start, so pages are reloaded each time the fragment becomes visible.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void notifyAction(int id, Object o, ViewGroup group) {
		switch (id) {
		// Switching mode stops playback in the record view of the page on screen, if the pager and
		// that page view exist.
		case R.id.imageView_chagemode:
			if (viewPager != null) {
				final View record = (View) viewPager.getObjectAt(viewPager.getCurrentItem());
				if (record != null) {
					((RecordPlayView)record.findViewById(R.id.view_record)).stopPlayback();
				}
			}
			break;
		}		
	}
	
    @Override
    public void attachListener(ViewGroup group, ToolbarController tool) {
       
    }
	
    public void onBottombarClicked(View view) {
    	CommonUtil.logInfo(TAG, "onBottombarClicked:" + view.getId());
    	switch (view.getId()) {
		case R.id.page_indicator:
			AnalyticsHelper.trackEvent(getActivity(), "ViewNoteFragment", "Button Action", "ViewNoteFragment Btn Show Popup", 0);
            ActionCodeRecorder.record(3108);
			showPageManagePopup();
			break;
		case R.id.pre_page:
			AnalyticsHelper.trackEvent(getActivity(), "ViewNoteFragment", "Button Action", "ViewNoteFragment Btn Prev Page", 0);
            ActionCodeRecorder.record(3106);
			// Previous and next act only inside 0 to count - 1.
			if (getCurrentPage() > 0) {
				setPage(getCurrentPage() - 1, true);
			}
			break;
		case R.id.next_page:
			AnalyticsHelper.trackEvent(getActivity(), "ViewNoteFragment", "Button Action", "ViewNoteFragment Btn Next Page", 0);
            ActionCodeRecorder.record(3107);
			if (getCurrentPage() < getPageCount() - 1) {
				setPage(getCurrentPage() + 1, true);
			}
			break;
		case R.id.manage_mark_sort:
			AnalyticsHelper.trackEvent(getActivity(), "ViewNoteFragment", "Button Action", "ViewNoteFragment Btn Filter Mark", 0);
            ActionCodeRecorder.record(3109);
        	// Turning the filter off restores the full cursor and scrolls to the first item;
        	// turning it on restarts loader 1, whose result arrives through loaderCallbacks.
        	markFilterOn = !markFilterOn;
        	if (!markFilterOn) {
                manageList.setSelection(0);
        		manageAdapter.swapCursor(cursor);
        	} else {
        		getLoaderManager().restartLoader(1, null, loaderCallbacks);
        	}
        	view.setSelected(markFilterOn);
			break;
		}
    }
	
    private void showPageManagePopup() {
    	CommonUtil.logInfo(TAG, "showPageManagePopup");
    	// The popup is built once and reused; later calls only resize, refresh and show it again.
    	if (popupWindow == null) {
    		popupWindow = new PopupWindow(getActivity());
    		final View popupView = View.inflate(getActivity(), R.layout.popup_manage_page, null);
    		this.popupView = popupView;
    		final int[] ids = new int[] { R.id.manage_mark_sort, R.id.manage_add };
    		for (final int id : ids) {
    			popupView.findViewById(id).setOnClickListener(clickListener);
    		}
    		popupView.findViewById(R.id.manage_edit).setVisibility(View.INVISIBLE);
    		popupView.findViewById(R.id.manage_add).setVisibility(View.INVISIBLE);
    		popupView.findViewById(R.id.manage_mark_sort).setOnClickListener(clickListener);
    		manageList = (HorizontalListView) popupView.findViewById(R.id.manage_page_list);
    		createManageAdapter(popupWindow);
    		manageAdapter.setSelectionMode(2);
    		// The row of the current page is marked selected.
    		manageAdapter.setSelectedId(manageAdapter.getItemId(currentPos));
    		manageList.setAdapter(manageAdapter);
    		final ViewNoteThumbnailItemClickListener listener = new ViewNoteThumbnailItemClickListener(this);
    		manageList.setOnItemClickListener(listener);
    		final Drawable bgDrawable = getResources().getDrawable(R.drawable.popup_manage_page_bg);
    		popupWindow.setBackgroundDrawable(bgDrawable);
    		popupMaxWidth = getResources().getDimensionPixelSize(R.dimen.popup_manage_max_width);
    		popupWindow.setContentView(popupView);
    		popupWindow.setOutsideTouchable(true);
    		popupWindow.setFocusable(true);
    		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    		popupWindow.setOnDismissListener(new ViewNoteDismissListener(this));
    	}
    	// The popup is as wide as the root view, capped at the maximum: a 600 pixel cap on a 480
    	// pixel view gives 480.
    	final int width = Math.min(popupMaxWidth, rootView.getWidth());
		popupWindow.setWidth(width);
    	popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    	manageAdapter.notifyDataSetChanged();
    	final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
    	// Shown centered just above the bottom bar
    	popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomBar.getMeasuredHeight() + param.bottomMargin);
    	// Scrolls the thumbnail list to the page being viewed.
    	manageList.setSelection(currentPos);
    }

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Rows are the pages of noteId, ordered by order_stub; content changes are delivered at
		// most once every 500 ms.
		CursorLoader loader = new CursorLoader(getActivity(),
				ContentUris.withAppendedId(PagesTable.pagesOfNoteUri, noteId),
				projection, null, null, "order_stub");
		loader.setUpdateThrottle(500);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
		CommonUtil.logInfo(TAG, "Loader onLoadFinished");
		this.cursor = newCursor;
		// While the filter is on, the filtered cursor stays in the manage list.
		if (manageAdapter != null && !markFilterOn) {
			manageAdapter.swapCursor(newCursor);
		}
		if (pagerAdapter != null) {
			pagerAdapter.swapCursor(newCursor);
			// The stored position is re-applied without animation, and the indicator is refreshed
			// here only when the pager ended on that position.
			viewPager.setCurrentItem(currentPos, false);
			if (currentPos == viewPager.getCurrentItem()) {
				updatePageIndicator(currentPos);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		cursor = null;
	}
	
    /**
     * Builds a new adapter over the current cursor and keeps it in manageAdapter as well as
     * returning it.
     */
    public BasePageAdapter<?> createManageAdapter(PopupWindow popupWindow) {
    	manageAdapter = new CursorPageAdapter(getActivity(), cursor, notePath);
    	return manageAdapter;
	}
    
    public int getPageCount() {
    	// Zero before a load finishes or after a reset.
    	return cursor == null? 0 : cursor.getCount();
    }
    
    public int getCurrentPage() {
    	return viewPager.getCurrentItem();
    }
    
    /**
     * Prev is enabled unless on the first page and next unless on the last; the label is 1-based,
     * so position 2 of 5 shows "3/5".
     */
    public void updatePageIndicator(int newPosition) {
    	currentPos = newPosition;
    	if (pageIndicator != null) {
    		final boolean hasPrePage = newPosition != 0;
        	final boolean hasNextPage = newPosition != getPageCount() - 1;
        	prePageButton.setEnabled(hasPrePage);
        	nextPageButton.setEnabled(hasNextPage);
        	final String pageText = (currentPos + 1) + "/" + getPageCount();
        	pageIndicator.setText(pageText);
    	}
    	if (manageAdapter != null) {
    		// Keeps the popup's highlighted row on the new page.
    		manageAdapter.setSelectedId(manageAdapter.getItemId(newPosition));
    	}
    }    
    
    public void setPage(int i, boolean smooth) {
    	viewPager.setCurrentItem(i, smooth);
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only currentPos is saved; page data is reloaded by the loader.
		outState.putInt(KEY_CURRENT_POS, currentPos);
	}

}
