/*
 * Hosts one note in either view mode or edit mode by putting a ViewNoteFragment or an
 * EditNoteFragment into the same container. The active fragment is kept in currentFragment.
 * onCreate reads the launch action to choose the mode, finds the views, builds the
 * ToolbarController and then installs the matching fragment. Pen, color, width, transparency and
 * brush changes and toolbar clicks all go to currentFragment.notifyAction with a numeric action
 * code. Entering edit mode from view mode pushes the edit fragment onto the back stack, and
 * returning pops it. Small listener objects in this package call back into the package-visible
 * fields.
 */
package com.pelrofen.notes.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zenlarel.digitalink.core.PenType;
import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.DeviceUtils;
import com.pelrofen.note.engine.action.HistoryListener;
import com.pelrofen.notes.adapter.PenToolAdapter;
import com.pelrofen.notes.adapter.SelectableAdapter;
import com.pelrofen.notes.app.NoteApplication;
import com.pelrofen.notes.fragment.EditNoteCallback;
import com.pelrofen.notes.fragment.EditNoteFragment;
import com.pelrofen.notes.fragment.ViewNoteFragment;
import com.pelrofen.view.ColorPickerView;
import com.pelrofen.view.ColorRadioGroup;
import com.pelrofen.view.CustomFragmentContainer;
import com.pelrofen.view.HorizontalListView;
import com.pelrofen.view.StrokeWidthPreview;
import com.pelrofen.view.util.ToolbarController;
import com.pelrofen.view.util.ToolbarViewProvider;

/**
 * 笔记的主页
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "NoteActivity";
    private static final String KEY_MODE = "key_mode";
    private static final String KEY_SHOW_POPUP = "key_show_popup";
    /**
     * Values for mode. The mode is saved under KEY_MODE so a recreated activity starts in the mode
     * it had.
     */
    static final int MODE_VIEW = 1;
    static final int MODE_EDIT = 2;
    /**
     * parseIntent sets this from the launch action and a saved state overrides it.
     * switchToEditMode, returnToViewMode and switchToViewMode change it later.
     */
    int mode = MODE_VIEW;
    private View rootView;
    ViewGroup toolbar;
    View redoButton;
    View undoButton;
    View toolPanel;
    View penSettingsView;
    View colorSettingsView;
    View recordPanel;
    View pageMenuView;
    PenToolAdapter toolAdapter;
    ToolbarController popupController;
    ColorRadioGroup colorGroup;
    ColorPickerView colorPicker;
    SeekBar widthSeekBar;
    StrokeWidthPreview strokePreview;
    ImageView toolIcon;
    HorizontalListView toolList;
    SelectableAdapter<?> listAdapter;
    private PopupWindow popupWindow;
    /**
     * Id and path of the open note. FragmentCallbackListener overwrites both after each save.
     */
    long noteId;
    String notePath;
    ViewNoteFragment viewNoteFragment;
    EditNoteFragment editNoteFragment;
    /**
     * Fragment that receives toolbar actions. It is null before setupFragments and after
     * onDestroy, so every forward checks it first.
     */
    PopupController currentFragment;

    /**
     * Each listener is created once per activity and the same instance is handed to the fragments,
     * PenType or the toolbar. penRangeListener is registered in initPenState and must be removed
     * in onDestroy.
     */
    private HistoryListener undoListener = new UndoStateListener(this);
    private EditNoteCallback fragmentCallback = new FragmentCallbackListener(this);
    private View.OnTouchListener touchListener = new NoteTouchListener(this);
    private PenType.OnPenRangeChangeListener penRangeListener = new PenRangeListener(this);
    private ToolbarViewProvider popupListener = new PopupViewFactory(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        CommonUtil.logInfo(TAG, "onCreate");
        // Only non-tablet devices are locked to portrait, and this happens before super.onCreate
        // and before the layout is set.
        if (!DeviceUtils.isTablet(this)) {
            CommonUtil.logInfo(TAG, "use phone layout");
            CommonUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_page_layout);
        parseIntent();
        // After recreation the mode comes from the saved state, and the note id and path come from
        // intent extras that each save rewrites.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(KEY_MODE, MODE_VIEW);
            noteId = getIntent().getLongExtra("note_id", 0);
            notePath = getIntent().getStringExtra("note_path");
        }
        // initPenState must run before setupFragments because it finds the toolbar and builds
        // popupController, which attachListener receives.
        initPenState();
        setupFragments();
    }

    protected void setStrokeColor(final int which, final int color) {
        // The preview shows the color at once; the fragment gets it under action code -1 with the
        // tool panel as anchor.
        strokePreview.setStrokeColor(color);
        if (currentFragment != null) {
            currentFragment.notifyAction(-1, Integer.valueOf(color), (ViewGroup) toolPanel);
        }
    }

    protected void selectPen(final int which) {
        // getPenWidthRange fills two slots. Index 1 becomes the preview's minimum width and index
        // 0 its stroke width, each truncated to int (2.7 becomes 2). The pen index then goes out
        // under code -2.
        float[] output = new float[2];
        PenType.getPenWidthRange(which, output);
        strokePreview.setMinWidth((int) output[1]);
        strokePreview.setStrokeWidth((int) output[0]);
        if (currentFragment != null) {
            currentFragment.notifyAction(-2, Integer.valueOf(which), (ViewGroup) toolPanel);
        }
    }

    protected void setStrokeWidth(final int which) {
        // The preview progress is updated before the width is forwarded under code -3.
        strokePreview.setProgressValue(which);
        if (currentFragment != null) {
            currentFragment.notifyAction(-3, Integer.valueOf(which), (ViewGroup) toolPanel);
        }
    }

    protected void setTransparency(final int value) {
        // Transparency (code -6) and brush style (code -4) are forwarded with no anchor view and
        // leave the preview unchanged.
        if (currentFragment != null) {
            currentFragment.notifyAction(-6, Integer.valueOf(value), null);
        }
    }


    protected void setBrushStyle(final int styleId) {
        if (currentFragment != null) {
            currentFragment.notifyAction(-4, Integer.valueOf(styleId), null);
        }
    }

    /**
     * 处理启动方式
     */
    private void parseIntent() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        final boolean isFromOtherApp;
        // The view action needs a positive note id and a non-null path; otherwise finish is
        // called.
        if ("com.pelrofen.note.VIEW".equals(action)) {// 阅读一个已有的页面
            CommonUtil.logDebug(TAG, "View Mode:" + action);
            mode = MODE_VIEW;
            noteId = intent.getLongExtra("note_id", 0);
            notePath = intent.getStringExtra("note_path");
            if (noteId <= 0 || notePath == null) {
                CommonUtil.logError(TAG, "Note Id <= 0 || mNotePath == null");
                finish();
            }
            isFromOtherApp = false;
        } else if ("com.pelrofen.note.FROM_SCANNER".equals(action)
                || "com.pelrofen.note.MEMO".equals(action)
                || "com.pelrofen.note.NEW".equals(action)
                || "com.pelrofen.note.NEW_PAGE".equals(action)
                || Intent.ACTION_SEND.equals(action)
                || "com.pelrofen.note.RESTORE_NOTE".equals(action)) {
            CommonUtil.logInfo(TAG, "Edit Mode:" + action);
            mode = MODE_EDIT;
            // Only the scanner action counts as coming from another app, and in that case the up
            // button is not enabled.
            isFromOtherApp = "com.pelrofen.note.FROM_SCANNER".equals(action);
        } else {
            // Any other action, including none, finishes the activity and returns before the
            // action bar is touched.
            CommonUtil.logError(TAG, "unknow mode");
            finish();
            return;
        }
        if (!isFromOtherApp && getCustomActionBar() != null) {
            getCustomActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    /**
     * Installs the fragment for the current mode and reuses an instance the fragment manager
     * already holds under its tag, as after recreation. A new instance is created only when none
     * is found. View mode adds the view fragment. Edit mode replaces the container with the edit
     * fragment and wires the undo and save callbacks. Either way the chosen fragment is attached
     * to the toolbar last.
     */
    private void setupFragments() {
        getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener(this));
        if (mode == MODE_VIEW) {
            viewNoteFragment = (ViewNoteFragment) getSupportFragmentManager().findFragmentByTag(
                    "ViewNoteFragment");
            if (viewNoteFragment == null) {
                viewNoteFragment = new ViewNoteFragment();
                CommonUtil.logInfo(TAG, "new ViewNoteFragment");
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.note_fragment_container, viewNoteFragment, "ViewNoteFragment")
                        .commit();
            }
            currentFragment = viewNoteFragment;
            viewNoteFragment.setHasOptionsMenu(true);
        } else {
            // The view fragment is looked up in edit mode too, so viewNoteFragment points at any
            // restored instance; it stays null if there is none.
            viewNoteFragment = (ViewNoteFragment) getSupportFragmentManager().findFragmentByTag(
                    "ViewNoteFragment");
            editNoteFragment = (EditNoteFragment) getSupportFragmentManager().findFragmentByTag(
                    "EditNoteFragment");
            if (editNoteFragment == null) {
                editNoteFragment = new EditNoteFragment();
                CommonUtil.logInfo(TAG, "new EditNoteFragment");
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.note_fragment_container, editNoteFragment, "EditNoteFragment")
                        .commit();
            }
            currentFragment = editNoteFragment;
            editNoteFragment.setHasOptionsMenu(true);
            editNoteFragment.setHistoryListener(undoListener);
            editNoteFragment.setCallback(fragmentCallback);
        }
        currentFragment.attachListener(toolbar, popupController);
    }

    private void initPenState() {
        findViews();
        // The edit flag comes from mode, and the landscape flag comes from the current
        // configuration.
        popupController = new ToolbarController(toolbar, popupListener,
                mode == MODE_EDIT,
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        PenType.registerOnPenRangeChangeListener(penRangeListener);
    }

    private void findViews() {
        rootView = findViewById(R.id.note_page_root);
        toolbar = (ViewGroup) findViewById(R.id.note_page_toolbar);
        redoButton = findViewById(R.id.imageView_redo);
        undoButton = findViewById(R.id.imageView_undo);
        // Undo and redo start disabled until UndoStateListener reports history from the edit
        // fragment.
        redoButton.setEnabled(false);
        undoButton.setEnabled(false);
        ((CustomFragmentContainer) findViewById(R.id.note_fragment_container))
                .setTouchListener(touchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a note_title extra is present, it becomes the action bar title on every resume.
        if (getIntent().getStringExtra("note_title") != null && getCustomActionBar() != null) {
            getCustomActionBar().setTitle(getIntent().getStringExtra("note_title"));
        }
    }


    @Override
    protected void onStart() {
        CommonUtil.logInfo(TAG, "onStart");
        super.onStart();
        // The seek bar's progress tint follows the current pen's color, but only when both the
        // seek bar and an edit fragment exist.
        if (widthSeekBar != null && editNoteFragment != null) {
            final int penColor = editNoteFragment.getPenSettings().getCurrentPen().color;
            setProgressColor(penColor);
        }
    }

    @Override
    protected void onStop() {
        CommonUtil.logInfo(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        CommonUtil.logInfo(TAG, "onDestroy");
        super.onDestroy();

        // Fragment references are dropped, the listener registered on PenType in initPenState is
        // removed, and the NoteApplication callback is set to null.
        editNoteFragment = null;
        viewNoteFragment = null;
        currentFragment = null;
        PenType.unregisterOnPenRangeChangeListener(penRangeListener);
        NoteApplication.setCallback(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(final View v) {
        // anchor and refButton stay null except for the record buttons, which use the record panel
        // as anchor and the toolbar's voice button as reference.
        ViewGroup anchor = null;
        View refButton = null;
        switch (v.getId()) {
            case R.id.eraser_clear:
                // Eraser clear dismisses popup 2, and album, photo and map dismiss popup 3; the
                // click is forwarded afterwards.
                popupController.getPopup(2).dismiss();
                break;
            case R.id.tool_record_start:
            case R.id.tool_record_play:
            case R.id.tool_delete_record:
                anchor = (ViewGroup) recordPanel;
                refButton = toolbar.findViewById(R.id.imageView_voice);
                break;
            case R.id.album:
            case R.id.photo:
            case R.id.map:
                popupController.getPopup(3).dismiss();
                break;
        }
        // Every click, including the ones handled above, is forwarded with the view id as action
        // code.
        if (currentFragment != null) {
            currentFragment.notifyAction(v.getId(), refButton, anchor);
        }
    }


    /**
     * 添加新页面
     */
    public void addNewPage() {
        // Works only from view mode. The toolbar is expanded if it is collapsed, then editing
        // starts with the NEW_PAGE action on the viewed page and the current page count.
        if (mode == MODE_VIEW) {
            if (!popupController.isExpanded()) {
                popupController.toggleToolbar();
            }
            switchToEditMode("com.pelrofen.note.NEW_PAGE", viewNoteFragment.getCurrentPage(),
                    viewNoteFragment.getPageCount());
        }
    }

    /**
     * 进入编辑状态
     *
     * @param action    操作模式
     * @param pageId    页码
     * @param pageCount 总页数
     */
    void switchToEditMode(final String action, final int pageId,
                                  final int pageCount) {
        // Does nothing outside view mode, so repeated calls create only one edit fragment.
        if (mode == MODE_VIEW) {
            CommonUtil.logInfo(TAG, "go2EditMode");
            mode = MODE_EDIT;
            editNoteFragment = new EditNoteFragment();
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            final Bundle bundle = new Bundle();
            bundle.putString("arg_action", action);
            bundle.putInt("arg_page_id", pageId);
            bundle.putLong("arg_note_id", noteId);
            // When pageCount is zero or less, arg_page_count is left out rather than stored.
            if (pageCount > 0) {
                bundle.putInt("arg_page_count", pageCount);
            }
            bundle.putString("arg_note_path", notePath);
            editNoteFragment.setArguments(bundle);
            transaction.replace(R.id.note_fragment_container, editNoteFragment, "EditNoteFragment");
            // Adding to the back stack lets back, or the popBackStackImmediate in
            // returnToViewMode, remove the edit fragment and restore the replaced view fragment.
            transaction.addToBackStack(null);
            transaction.commit();
            // currentFragment switches straight away, although commit runs asynchronously, so
            // toolbar actions already target the new fragment.
            currentFragment = editNoteFragment;
            currentFragment.attachListener(toolbar, popupController);
            editNoteFragment.setHasOptionsMenu(true);
            editNoteFragment.setHistoryListener(undoListener);
            editNoteFragment.setCallback(fragmentCallback);
            popupController.refreshIcons();
        }
    }

    /**
     * 结束编辑后返回浏览模式
     */
    final void returnToViewMode() {
        // When a back stack entry exists, it is popped immediately and this method changes no
        // fields itself.
        if (mode == MODE_EDIT) {
            // 重建ViewModeFragment
            try {
                // With nothing to pop, as when the activity was launched straight into edit mode,
                // a new view fragment replaces the edit fragment and becomes currentFragment.
                if (!getSupportFragmentManager().popBackStackImmediate()) {
                    mode = MODE_VIEW;
                    viewNoteFragment = new ViewNoteFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.note_fragment_container, viewNoteFragment,
                                    "ViewNoteFragment")
                            .commit();
                    currentFragment = viewNoteFragment;
                    currentFragment.attachListener(toolbar, popupController);
                    viewNoteFragment.setHasOptionsMenu(true);
                    editNoteFragment = null;
                }
            } catch (final Exception e) {
                // A failure of the pop or the transaction is only logged and the method returns.
                CommonUtil.logWarn(TAG, "return2ViewMode", e);
            }
        }
    }

    // 处理Back按钮事件
    @Override
    public void onBackPressed() {
        if (popupController != null) {
            // Back first closes a showing popup, then offers the event to the current fragment,
            // and falls through to the default handling only if neither consumes it.
            int popupIndex = popupController.findShowingPopup();
            if (popupIndex >= 0) {
                popupController.getPopup(popupIndex).dismiss();
                return;
            }
        }

        if (currentFragment != null && currentFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    final void switchToViewMode() {
        // Requires a view fragment registered under the ViewNoteFragment tag; without one,
        // currentFragment is null when attachListener is called.
        CommonUtil.logInfo(TAG, "onBack2ViewMode");
        mode = MODE_VIEW;
        viewNoteFragment = (ViewNoteFragment) getSupportFragmentManager().findFragmentByTag(
                "ViewNoteFragment");
        currentFragment = viewNoteFragment;
        currentFragment.attachListener(toolbar, popupController);
        viewNoteFragment.setHasOptionsMenu(true);
        editNoteFragment = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A showing popup window is dismissed and flagged under KEY_SHOW_POPUP, and the mode is
        // saved on every call for onCreate to read.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            outState.putBoolean(KEY_SHOW_POPUP, true);
        }
        outState.putInt(KEY_MODE, mode);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        try {
            // An exception from restoring the default state is logged instead of propagating.
            super.onRestoreInstanceState(savedInstanceState);
        } catch (final Exception e) {
            CommonUtil.logWarn(TAG, e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returning false reports the item as not handled here, so the fragments that set
        // hasOptionsMenu get it.
        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // The hardware menu key clicks the view with id more when the window has one, and consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            final View menuButton = getWindow().getDecorView().findViewById(R.id.more);
            if (menuButton != null) {
                menuButton.performClick();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    final void setProgressColor(final int color) {
        // Only the progress layer is tinted, through a mutated drawable so that other users of the
        // same drawable keep their color.
        final LayerDrawable progress = ((LayerDrawable) widthSeekBar.getProgressDrawable());
        final Drawable item = progress.findDrawableByLayerId(android.R.id.progress);
        final Drawable mutate = ((ClipDrawable) item).mutate();
        mutate.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // 重置显示状态
        widthSeekBar.setProgress(widthSeekBar.getProgress() - 1);
        widthSeekBar.setProgress(widthSeekBar.getProgress() + 1);
    }
}
