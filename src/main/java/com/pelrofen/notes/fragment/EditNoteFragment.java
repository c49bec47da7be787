/*
 * Runs the screen that edits one handwritten note: it creates, opens or restores a Document, shows
 * its current Page in a DrawViewHost, and routes toolbar, popup, bottom-bar and menu events to the
 * ToolManager and the drawing view. handleIntent runs in onCreate and picks the note and mode from
 * the launching intent, the saved state and the fragment arguments; onCreateView then builds the
 * views, and attachListener supplies the toolbar root and popup controller. Slow work (loading,
 * saving, inserting pictures) is posted as tasks to one static background HandlerThread, using
 * this fragment as the message token, and results come back through uiHandler as numeric message
 * codes. noteEngine, currentPage, the busy flag and the voice recorder are shared by all of these
 * paths. A separate scanner mode swaps in a cut-down toolbar, a picture background and its own pen
 * preferences.
 */
package com.pelrofen.notes.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlarel.digitalink.core.PenType;
import com.hosecar.trainsimulate.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.location.LocationFinder;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.NoteUtils2;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.action.HistoryListener;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.document.PageChangeListener;
import com.pelrofen.note.engine.document.PageLoader;
import com.pelrofen.note.engine.shading.ImageShading;
import com.pelrofen.note.engine.shading.Shading;
import com.pelrofen.note.engine.element.EraserFactory;
import com.pelrofen.note.engine.element.ModeListener;
import com.pelrofen.note.engine.element.PenTool;
import com.pelrofen.note.engine.element.BitmapCache;
import com.pelrofen.note.engine.element.TextElementFactory;
import com.pelrofen.note.engine.element.ToolManager;
import com.pelrofen.note.engine.view.DrawViewHost;
import com.pelrofen.note.engine.view.ElementSelectView;
import com.pelrofen.notes.activity.MapActivity;
import com.pelrofen.notes.activity.PopupController;
import com.pelrofen.notes.adapter.BasePageAdapter;
import com.pelrofen.notes.adapter.FilteredPageAdapter;
import com.pelrofen.notes.adapter.PenToolAdapter;
import com.pelrofen.notes.adapter.SelectableAdapter;
import com.pelrofen.notes.app.AppUtil;
import com.pelrofen.audio.BitmapCacheLoader;
import com.pelrofen.audio.BitmapCacheManager;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.DeviceUtils;
import com.pelrofen.audio.NoteDatabase;
import com.pelrofen.audio.RecordHelper;
import com.pelrofen.audio.ShadingManager;
import com.pelrofen.view.ColorPickerView;
import com.pelrofen.view.ColorRadioGroup;
import com.pelrofen.view.HorizontalListView;
import com.pelrofen.view.PageDragListener;
import com.pelrofen.view.TransitionWrapper;
import com.pelrofen.view.util.LineDrawController;
import com.pelrofen.view.util.SlidingPopupWindow;
import com.pelrofen.view.util.ToolbarController;
import com.samsung.spen.lib.input.SPenEventLibrary;

import java.io.File;
import java.io.IOException;
import java.util.Observer;

/**
 * 编辑笔记页Fragment
 */
public class EditNoteFragment extends Fragment implements PageChangeListener, PopupController {

    /**
     * Log tag passed to every CommonUtil log call in this class.
     */
    private static final String TAG = "EditNoteFragment";

    /**
     * 用于异步加载页面的线程
     */
    private static HandlerThread loadThread;
    /**
     * Static, so one background thread and handler serve every instance in the process;
     * initLoadThread2 creates them once, and runOnLoadThread posts tasks here with the fragment as
     * token.
     */
    private static Handler loadHandler;

    /**
     * Set in onAttach, which the platform calls before onCreate; onCreate finishes the host when
     * it is still null.
     */
    Activity activity;
    /**
     * The open document, made by createNewNote or openNote; many methods return early while it is
     * null.
     */
    Document 			noteEngine;      	// 笔记引擎
    String 				notePath; 				// 笔记路径

    HorizontalListView	pageList;       	// 底端显示
    /**
     * Built by createPageAdapter, so it stays null until the page manager popup is first opened;
     * updatePageIndicator checks for that.
     */
    FilteredPageAdapter          pageAdapter;
    /**
     * -1 means the note has no database id yet: createNewNote sets it, and the new-page and edit
     * paths finish the activity when it is still -1.
     */
    long 				noteId;

    /**
     * Taken from drawView in initViews; setMode and getFactory switch and fetch tool factories by
     * index, with 0 cast to PenTool, 2 to TextElementFactory and 3 to EraserFactory in this class.
     */
    ToolManager       drawController;        // 控制画笔等
    /**
     * Stored through setCallback.
     */
    EditNoteCallback  callback;
    DrawViewHost drawView;             	// 绘画View
    /**
     * Supplied with rootView by attachListener; getPopup(1) is the pen list, getPopup(5) the
     * recording panel and getPopup(6) the paper popup in this class.
     */
    ToolbarController popupManager;

    /**
     * Created lazily by showPageManager, or replaced by whatever popup createPageAdapter is given.
     */
    PopupWindow 		managePopup;					// 页面管理popup
    TransitionWrapper transitionWrapper;
    ViewGroup       rootView;             // 底部打开的toolbar的Container;
    /**
     * Only created on tablets in initViews; every use checks for null.
     */
    LineDrawController toolbarPanel;   // 画笔等工具栏

    private TextView 	pageIndicator; 			// 下方页数显示点
    private View 		   bottomBar;      			   // 底部工具栏
    View managePageView;              // 底部操作页面

    private View 		fragmentView; 				// fragment 根布局
    ElementSelectView elementSelectView; // 元素选中框
    ImageView 				nextLineView; 			// 画线下一行标志
    ImageView lineEnterView;
    ImageView bookmarkView;
    /**
     * Read from resources on first use in updateBookmarkPosition; 0 means not read yet.
     */
    private int bookmarkMarginLeft;
    private ProgressBar loadProgress;
    /**
     * Forwards clicks on the bottom-bar and page-manager buttons; onBottombarClicked does the
     * work.
     */
    private View.OnClickListener clickListener = new FragmentClickForwarder(this); 	// 点击事件监听
    private PageDragListener pageDragListener;
    /**
     * Used only between registerSPenListeners and unregisterSPenListeners, guarded by
     * spenListening.
     */
    private SPenEventLibrary sPenLibrary = new SPenEventLibrary();
    private PenType.OnPenRangeChangeListener penRangeListener;
    private HistoryListener elementHandler;

    /**
     * Size of the scanner bitmap as it will show on the page: width and height are swapped in
     * handleIntent for a 90 or 270 degree rotation that has not been applied yet.
     */
    int 		bitmapWidth; 			  // 图片的宽
    int 		bitmapHeight;
    /**
     * Page size copied from the first page by openNote; addEmptyPage gives every appended page
     * this size and addTextAndSelect2 sizes text from the width.
     */
    int 		pageWidth, pageHeight; 	// 页面的大小
    /**
     * The page shown in drawView; reassigned in onPageChanged and addEmptyPage, and most editing
     * calls dereference it.
     */
    Page          currentPage;

    private int coverStyle;
    private int paperType;
    /**
     * Index of the page to open, from the intent or fragment arguments; -1 when the arguments lack
     * it.
     */
    int                            pageId;             // 页的ID
    /**
     * Only set from fragment arguments; initViews shows the page indicator early only when it is
     * above zero.
     */
    private int                    pageCount;          // 页的总数
    String                 noteTitle;          // 笔记的标题

    /**
     * Loaded by setupPenIcon, which onCreateView calls before initViews because
     * setupPenRangeListener reads it.
     */
    private PenSettings penSettings;

    /**
     * Read from resources when the page manager is built; the popup is never wider than this or
     * than drawView.
     */
    private int popupMaxWidth;  // 最大宽度

    /**
     * Removed from the previous page's draw list in onPageChanged so an old page stops reporting
     * changes here.
     */
    Observer pageObserver = new DrawListObserver(this);
    private ModeListener engineListener2 = new EditNoteToolChangeListener(this);

    /**
     * Refreshed in onCreate and onConfigurationChanged; chooses whether scanner toolbar icons get
     * a left or a top margin and whether the tablet panel is built for landscape.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Set while a note is opening, a page is loading or a page switch is under way; saveNote,
     * saveToScanner, page navigation and onSaveInstanceState do nothing while it is set.
     */
    boolean busy; 	             // 标志正在做耗时的工作
    /**
     * Keeps registration and unregistration of the pen listeners to once each.
     */
    private boolean spenListening;
    /**
     * Set by the edit-page path of handleIntent.
     */
    boolean editingPage = false;         // 是否正在编辑页
    /**
     * Set by the restore path of handleIntent.
     */
    boolean restoreNote = false;    // 是否正在恢复笔记
    /**
     * Set when handleIntent opens an existing note rather than creating one.
     */
    boolean pageAdded = false;
    /**
     * True only while the document came from createNewNote; deleteTmpFiles deletes the temporary
     * folder in that case and only refreshes pages otherwise.
     */
    private boolean noteCreated = false;
    /**
     * Set by each handleIntent path that calls createNewNote.
     */
    boolean newNote = false; 			    // 是否新建立的笔记
    /**
     * Set at the end of handleIntent only when no branch returned early; preloadPages does nothing
     * until then and onDestroy clears it.
     */
    boolean ready = false; 			           // 标志初始化完成,可以add new page
    /**
     * Set elsewhere once initialisation is done.
     */
    boolean initialized = false;  // 是否完成初始化
    /**
     * True once openNote has copied the first page's size into pageWidth and pageHeight.
     */
    boolean pageLoaded = false;   // 是否已读取第一页的尺寸
    /**
     * Static copy of the process-wide handler that was in place before onCreate installed
     * CrashHandler; onDestroy puts it back and clears this field.
     */
    static Thread.UncaughtExceptionHandler defaultExceptionHandler;
    float scale = 1.0f;               // 缩放比例
    /**
     * Work to run later; the memo record shortcut stores a ReloadRunnable here.
     */
    Runnable pendingAction;

    /**
     * Set whenever there is saved state, even if the saved image path was null; onActivityResult
     * then ignores a camera result.
     */
    boolean hasAddImagePath = false; // 标志从保存的状态恢复
    /**
     * Set when an existing note is opened with a page still to be added.
     */
    boolean hasPendingPage = false;

    /**
     * Receives numeric codes from this class and its tasks: the save codes 1002, 1003 and 1004,
     * and 1006, 1007, 1009 and 1013.
     */
    Handler uiHandler = new EditNoteHandler(this);
    /**
     * Holds a camera output file, a shared image, or a picture waiting for a page to exist; saved
     * in the instance state under add_image_path.
     */
    String 						imagePath; 				// 图片路径
    /**
     * EXIF rotation of a shared image in degrees: 0, 90, 180 or 270.
     */
    float imageRotation;               // 从外部Share Intent传入图片时的旋转角度
    /**
     * Dialogs cached by id (101 loading, 102 saving, 103 scanner update prompt), created once by
     * createDialog and reused by showDialog and dismissDialog.
     */
    private SparseArray<Dialog> dialogs = new SparseArray<>(3);

    // tool bar
    String voicePath;
    /**
     * Length of the current recording as returned by finishRecording or getFileDuration;
     * continuing a recording passes it back to startRecording. voicePath above is the absolute
     * path of the current page's recording, null when there is none.
     */
    int voiceDuration;
    /**
     * Created lazily by setupVoiceRecorder; finishVoiceRecord and discardPage stop it and set this
     * back to null.
     */
    RecordHelper voiceRecorder;           // 录音工具类

    /**
     * Static: true while a memo document is open, so a second memo launch is refused; set in
     * openNote and cleared in onDestroy, both keyed on the document's modified mark.
     */
    public static boolean memoOpened = false; // whether open memo
    /**
     * True when the launching action is the scanner action; picks the scanner toolbar, pen
     * preferences, page background and save path.
     */
    boolean fromScanner;
    /**
     * Bitmap read for the scanner page background and for bitmapWidth and bitmapHeight.
     */
    String scannerBitmapPath;
    /**
     * File path passed by the scanner intent.
     */
    String scannerFilePath;
    /**
     * Rotation in degrees passed by the scanner intent.
     */
    int scannerRotation;
    /**
     * Restored from saved state; true means the bitmap was already turned, so its size is taken as
     * is.
     */
    boolean scannerBmpRotated;
    /**
     * Text received from a text share.
     */
    String sharedText;

    /**
     * Creates the static thread and handler only on the first call in the process, passing 6 as
     * the thread priority; later instances reuse them.
     */
    private void initLoadThread2() {
        if (loadThread == null) {
            CommonUtil.logInfo(TAG, "initLoadThread()");
            loadThread = new HandlerThread("load thread", 6);
            loadThread.start();
            loadHandler = new Handler(loadThread.getLooper());
        }
    }

    /**
     * Adds the edit menu; its items reach handleOptionsItem through onOptionsItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_edit, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Logs, then installs the crash handler before anything else.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtil.logInfo(TAG, "onCreate");
        // The old handler is saved first so onDestroy can restore it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        super.onCreate(savedInstanceState);
        // Without an attached activity nothing below can run, so the host is closed and the method
        // returns; ready stays false in that case.
        if (activity == null) {
            CommonUtil.logError(TAG, "finish for mActivity null");
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // Drops cached bitmaps from earlier notes before this note's bitmaps are loaded.
        BitmapCacheManager.getDefaultCache().clearAll(); // 清除之前图片缓存
        System.gc();
        orientation = activity.getResources().getConfiguration().orientation;
        CommonUtil.logInfo(TAG, "onCreate ScreenOrientation:" + orientation);
        // The load thread has to exist before any runOnLoadThread call, since that method uses
        // loadHandler directly.
        initLoadThread2();
        handleIntent(savedInstanceState);
    }

    /**
     * Keeps the host activity; this runs before onCreate, which relies on the field.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Registers the pen detach and hover listeners once; on an exception the flag stays false, so
     * a later call tries again.
     */
    private void registerSPenListeners() {
        if (!spenListening) {
            try {
                sPenLibrary.registerSPenDetachmentListener(activity, new SPenDetachListener(this));
                // The hover listener is attached to rootView, so it applies only when
                // attachListener already supplied the toolbar host.
                sPenLibrary.setSPenHoverListener(rootView, new SPenHoverListener(this));
                spenListening = true;
            } catch (Exception e) {
                CommonUtil.logWarn(TAG, e.getMessage());
            }
        }
    }

    /**
     * The flag is cleared even when unregistering throws, so onDestroyView and onDestroy, which
     * both call this, never unregister twice.
     */
    private void unregisterSPenListeners() {
        if (spenListening) {
            try {
                sPenLibrary.unregisterSPenDetachmentListener(activity);
                sPenLibrary.setSPenHoverListener(rootView, null);
            } catch (Exception e) {
                CommonUtil.logWarn(TAG, e.getMessage());
            }
            spenListening = false;
        }
    }

    /**
     * Returns true and shows the update dialog 103 when version 1 lies outside the range [min,
     * max] the scanner sent. Missing extras default to 0, so min 0 and max 0 show the dialog
     * because max is below 1; min 0.5 and max 2 pass.
     */
    private boolean checkScannerVersion(float s_min_version, float s_max_version) {
        boolean showDialog = false;
        if (s_min_version > 1 || s_max_version < 1) {
            CommonUtil.logDebug(TAG, "file from scanner is over current version");
            showDialog(103);
            showDialog = true;
        }
        return showDialog;
    }

    /**
     * Switches the toolbar to scanner form: hides the mode, background, font, photo and voice
     * tools, resizes pencil, eraser, undo and redo to the scanner icon size, swaps their images,
     * and limits the pen popup to two pens. Needs popupManager whenever rootView is set.
     */
    private void applyScannerToolbar() {
        if (rootView != null) {
            rootView.findViewById(R.id.imageView_chagemode).setVisibility(View.GONE);
            int[] ids = {R.id.imageView_background, R.id.imageView_font, R.id.imageView_photo,
                    R.id.imageView_voice};
            for (int id : ids) {
                rootView.findViewById(id).setVisibility(View.GONE);
            }
            int iconSize = activity.getResources().getDimensionPixelSize(
                    R.dimen.scanner_toolbar_size);
            int iconMargin = activity.getResources().getDimensionPixelSize(
                    R.dimen.scanner_toolbar_margin);
            ImageView pencil = (ImageView) rootView.findViewById(R.id.imageView_pencil);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pencil.getLayoutParams();
            lp.height = iconSize;
            lp.width = iconSize;
            // In portrait the pencil gets a left margin and the panel a fixed height; in landscape
            // a top margin and a fixed width.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.leftMargin = iconMargin;
            } else {
                lp.topMargin = iconMargin;
            }
            pencil.setImageResource(R.drawable.scanner_toolbar_markpen);
            ImageView eraser = (ImageView) rootView.findViewById(R.id.imageView_erase);
            eraser.setImageResource(R.drawable.scanner_toolbar_eraser);
            lp = (RelativeLayout.LayoutParams) eraser.getLayoutParams();
            lp.height = iconSize;
            lp.width = iconSize;
            ImageView redo = (ImageView) rootView.findViewById(R.id.imageView_redo);
            redo.setImageResource(R.drawable.scanner_toolbar_redo);
            lp = (RelativeLayout.LayoutParams) redo.getLayoutParams();
            lp.height = iconSize;
            lp.width = iconSize;
            ImageView undo = (ImageView) rootView.findViewById(R.id.imageView_undo);
            undo.setImageResource(R.drawable.scanner_toolbar_undo);
            lp = (RelativeLayout.LayoutParams) undo.getLayoutParams();
            lp.height = iconSize;
            lp.width = iconSize;
            View background = rootView.findViewById(R.id.linearLayout_panel);
            background.setBackgroundResource(R.drawable.scanner_toolbar_bg);
            lp = (RelativeLayout.LayoutParams) background.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.height = iconSize;
            } else {
                lp.width = iconSize;
            }

            // prepare pen items
            final PopupWindow popup = popupManager.getPopup(1);
            HorizontalListView listView = (HorizontalListView) popup.getContentView().findViewById(
                    R.id.pen_field);
            PenToolAdapter adapterPen = (PenToolAdapter) listView.getAdapter();
            adapterPen.setItems(new int[] { R.drawable.sketch_mark, R.drawable.sketch_hightlight });
            listView.setOnItemClickListener(new PencilItemClickListener(this, adapterPen, popup));
        }
        // The rest runs even without rootView: tablet panel, bottom bar and the draw view's own
        // toolbar are all hidden.
        if (toolbarPanel != null) {
            toolbarPanel.hideAll();
        }
        bottomBar.setVisibility(View.GONE);
        drawView.findViewById(R.id.towView).setVisibility(View.GONE);
        drawView.hideToolbar();
        if (((ActionBarActivity)activity).getCustomActionBar() != null) {
            ((ActionBarActivity)activity).getCustomActionBar().setBackgroundDrawable(
                    activity.getResources().getDrawable(R.drawable.scanner_actionbar_bg));
        }
        activity.findViewById(R.id.note_page_root).setBackgroundResource(
                R.drawable.scanner_background);
        // Phones also get the scanner background behind the drawing surface.
        if (!DeviceUtils.isTablet(activity)) {
            drawView.findViewById(R.id.drawView).setBackgroundResource(R.drawable.scanner_background);
        }
    }

    /**
     * When onSaveInstanceState stored an open note, rewrites the activity intent into a restore
     * request with the saved path, page index and note id, so handleIntent's re-read of the action
     * takes the restore path.
     */
    private void restoreFromSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean("note_saved")) {
            CommonUtil.logDebug(TAG, "restore when onCreate");
            String path = savedInstanceState.getString("saved_path");
            int num = savedInstanceState.getInt("saved_page_num", -1);
            long noteId = savedInstanceState.getLong("saved_note_id", -1);

            Intent intent = activity.getIntent();
            intent.setAction("com.pelrofen.note.RESTORE_NOTE");
            intent.putExtra("arg_note_path", path);
            intent.putExtra("arg_page_id", num);
            intent.putExtra("arg_note_id", noteId);

            // Fragment arguments are cleared because their arg_action would otherwise override the
            // rewritten restore action in handleIntent.
            Bundle bundle = getArguments();
            if (bundle != null) {
                bundle.clear();
            }
        }
    }

    /**
     * Saves the edit state in the background; returns at once when no page is open.
     */
    final void saveEditState() {
        if (noteEngine == null || currentPage == null) {
            return;
        }
        uiHandler.obtainMessage(1007).sendToTarget();
        // Cancels this fragment's queued load tasks (those posted with this token) before the save
        // task is posted, so the save task itself is not removed.
        loadHandler.removeCallbacksAndMessages(this);
        // A running recording is finished and attached to the page before the state is saved.
        finishVoiceRecord(currentPage);
        if (popupManager != null) {
            popupManager.hideActivePopup();
        }
        runOnLoadThread(new SaveEditStateRunnable(this));
    }

    /**
     * Decides what to edit. A saved image path is restored first; the scanner action is detected;
     * otherwise saved state may rewrite the intent to a restore; a fragment argument action
     * overrides the intent action. The branches then create a note (scanner, share, memo, new),
     * restore one, add a page or edit a page. Any branch that finishes the activity returns before
     * ready is set.
     */
    private void handleIntent(Bundle savedInstanceState) {
        String action;
        if (savedInstanceState != null) {
            // Any saved state marks the image path as restored, so a camera result arriving later
            // is ignored.
            hasAddImagePath = true;
            imagePath = savedInstanceState.getString("add_image_path");
        }
        Intent intent = activity.getIntent();
        action = intent.getAction();
        this.fromScanner = action.equals("com.pelrofen.note.FROM_SCANNER");
        if (!fromScanner) {
            restoreFromSavedState(savedInstanceState);
            // Read again because restoreFromSavedState may have changed the intent's action.
            action = intent.getAction();
        }

        // An action in the fragment arguments takes priority over the intent's action.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String actionFromFragment = bundle.getString("arg_action");
            if (actionFromFragment != null) {
                action = actionFromFragment;
            }
        }

        if (fromScanner) {
            // bmp: path of bitmap, file: path of file
            scannerBitmapPath = intent.getStringExtra("bitmap_path");
            scannerFilePath = intent.getStringExtra("file_path");
            scannerRotation = intent.getIntExtra("bitmap_rotation", 0);
            // Only saved state can say the bitmap was already rotated; a fresh scanner launch
            // starts with false.
            scannerBmpRotated = savedInstanceState != null ? savedInstanceState.getBoolean(
                    "scanner_bmp_rotated", false) : false;

            float s_min_version = intent
                    .getFloatExtra("ink_min_version", 0);
            float s_max_version = intent
                    .getFloatExtra("ink_max_version", 0);
            CommonUtil.logInfo(TAG, "From Scanner>>>bmp:" + scannerBitmapPath + ",file:" + scannerFilePath
                    + ",rotate:" + scannerRotation + ",minVersion:" + s_min_version + ",maxVersion:"
                    + s_max_version);
            // On a version mismatch the dialog decides what happens next and ready stays false.
            if (checkScannerVersion(s_min_version, s_max_version)) {
                return;
            }
            // On extra-large screens setOrientation(activity, 0) is called, which the log line
            // tells is the landscape layout.
            if (DeviceUtils.isXLarge(activity)) {
                CommonUtil.logInfo(TAG, "use land layout for scanner");
                CommonUtil.setOrientation(activity, 0);
            }
            // inJustDecodeBounds fills outWidth and outHeight without decoding pixels.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(scannerBitmapPath, opts);
            // A 1200x1600 bitmap with rotation 90 not yet applied gives bitmapWidth 1600 and
            // bitmapHeight 1200; rotation 0 or 180, or an already rotated bitmap, keeps 1200x1600.
            if (scannerBmpRotated || scannerRotation % 180 == 0) {
                bitmapWidth = opts.outWidth;
                bitmapHeight = opts.outHeight;
            } else {
                bitmapWidth = opts.outHeight;
                bitmapHeight = opts.outWidth;
            }
            // Scanner notes use cover 0 and paper 6.
            createNewNote(activity.getString(R.string.a_title_annotation), 0, 6);
            newNote = true;
        } else if (action.equals(Intent.ACTION_SEND)) {
            // Shared content: an image or text is stored for later insertion, then a new note with
            // a default title is created.
            Uri uri = intent.getData();
            String type = intent.getType();
            CommonUtil.logInfo(TAG, "From Share>>>uri:" + uri + " type: " + type);
            // The image URI is taken from the intent data first and EXTRA_STREAM second; a missing
            // or blank URI closes the activity.
            if (type.startsWith("image")) {
                if (uri == null) {
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
                if (uri == null || "".equals(uri.toString().trim())) {
                    CommonUtil.logError(TAG, "no file found, finish.");
                    activity.finish();
                    return;
                }
                // When the URI does not resolve to a path a toast shows, but the note is still
                // created without a picture.
                imagePath = CommonUtil.getFilePathFromUri(activity, uri);
                if (!TextUtils.isEmpty(imagePath)) {
                    int rotate = 0;
                    try {
                        // EXIF orientation maps to 90, 180 or 270 degrees; any other value, or an
                        // unreadable file, leaves 0.
                        ExifInterface exif = new ExifInterface(imagePath);
                        int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        switch (ori) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            default:
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageRotation = rotate;
                } else {
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.a_msg_picture_not_exist, Toast.LENGTH_LONG).show();
                }
            } else if (type.startsWith("text")) {
                // Empty shared text closes the activity; shares of other types still create an
                // empty note.
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (TextUtils.isEmpty(sharedText)) {
                    CommonUtil.logError(TAG, "no text, finish.");
                    activity.finish();
                    return;
                }
            }
            String title = generateDefaultTitle();
            createNewNote(title, 0, 6);
            newNote = true;
        } else if (action.equals("com.pelrofen.note.MEMO")) {
            // instance restricted
            if (memoOpened) {
                // Only one memo may be open; a second launch is recorded for analytics, told by
                // toast and closed.
                CommonUtil.logError(TAG, "has memo instance, finish.");
                AnalyticsHelper.trackEvent(activity, "Widget", "Button Action",
                        "Widget Btn Memo Editing",
                        0L);
                ActionCodeRecorder.record(5005);
                Toast.makeText(activity.getApplicationContext(), R.string.a_msg_memo_opened,
                        Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            // Memo type from the widget, 800 when missing; 801 and 802 are handled below and
            // anything else counts as a new page.
            int memoType = intent.getIntExtra("memo_type", 800);
            CommonUtil.logInfo(TAG, "New Memo>>type:" + memoType);

            // A pending memo note found in the database is reopened with a page to add; otherwise
            // a new memo note with cover -1 and paper 1 is created.
            Cursor cursor = NoteDatabase.queryPendingNotes(activity);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    notePath = cursor.getString(cursor.getColumnIndex("_data"));
                    noteId = cursor.getLong(cursor.getColumnIndex("_id"));
                    noteTitle = activity.getString(R.string.a_memo_title);
                    pageAdded = true;
                    hasPendingPage = true;
                } else {
                    createNewNote(activity.getString(R.string.a_memo_title), -1, 1);
                    // The modified mark is what openNote and onDestroy later read to treat this
                    // document as a memo.
                    noteEngine.markModified();
                    newNote = true;
                }
                cursor.close();
            }

            String label = null;
            int actionCode = 0;
            switch (memoType) {
                case 801:
                    label = "Widget Btn Capture";
                    actionCode = 5002;
                    // Capture opens the camera unless an image path was restored, which means a
                    // capture already happened.
                    if (imagePath == null) {
                        go2Capture();
                    }
                    break;
                case 802:
                    label = "Widget Btn Record";
                    // Record defers a ReloadRunnable instead of starting at once.
                    pendingAction = new ReloadRunnable(this);
                    actionCode = 5003;
                    break;
                default:
                    label = "Widget Btn New Page";
                    actionCode = 5001;
                    break;
            }
            AnalyticsHelper.trackEvent(activity, "Widget", "Button Action", label, 0L);
            ActionCodeRecorder.record(actionCode);
        } else if (action.equals("com.pelrofen.note.NEW")) {
            // Missing title falls back to a generated unique one; cover defaults to 0 and paper to
            // 6.
            CommonUtil.logInfo(TAG, "New Note");
            String title = intent.getStringExtra("arg_title");
            createNewNote(TextUtils.isEmpty(title) ? generateDefaultTitle() : title,
                    intent.getIntExtra("arg_cover", 0),
                    intent.getIntExtra("arg_shading", 6));
            newNote = true;
        } else if (action.equals("com.pelrofen.note.RESTORE_NOTE")) {
            // Restores the note at the given page index (0 when missing); without a path the
            // activity closes.
            CommonUtil.logInfo(TAG, "Restore Note");
            pageId = intent.getIntExtra("arg_page_id", 0);
            notePath = intent.getStringExtra("arg_note_path");
            noteId = intent.getLongExtra("arg_note_id", -1);
            if (notePath == null) {
                CommonUtil.logError(TAG, "Restore error>>>finish");
                activity.finish();
                return;
            }
            restoreNote = true;
        } else if (action.equals("com.pelrofen.note.NEW_PAGE")) { // 新建页
            // Adds a page to an existing note named by the fragment arguments; a missing note id
            // or path closes the activity.
            CommonUtil.logInfo(TAG, "Add Page for Note");
            pageId = bundle.getInt("arg_page_id", -1);
            pageCount = bundle.getInt("arg_page_count", 1);
            noteId = bundle.getLong("arg_note_id", -1);
            notePath = bundle.getString("arg_note_path");
            if (noteId == -1 || notePath == null) { // 参数错误
                CommonUtil.logError(TAG, "ACTION_PAGE_NEW>>>NoteId invalid>>>finish");
                activity.finish();
                return;
            }
            pageAdded = true;
            hasPendingPage = true;
        } else { // 编辑页
            // Edits one existing page; the page index must also be 0 or more.
            CommonUtil.logInfo(TAG, "Edit Page");
            noteId = bundle.getLong("arg_note_id", -1);
            pageId = bundle.getInt("arg_page_id", -1);
            pageCount = bundle.getInt("arg_page_count", 1);
            notePath = bundle.getString("arg_note_path");
            if (noteId == -1 || pageId < 0 || notePath == null) { // 参数错误
                CommonUtil.logError(TAG, "NoteId invalid>>>finish");
                activity.finish();
                return;
            }
            pageAdded = true;
            editingPage = true;
        }
        // Reached only when no branch returned early.
        ready = true;
    }

    /**
     * Builds a new in-memory document named after the current time in milliseconds, with the
     * screen's x dpi, this fragment as page-change listener and the cover stored as data version,
     * which openNote later reads back as coverStyle. noteId -1 marks it unsaved, and noteCreated
     * makes deleteTmpFiles remove its temporary folder.
     */
    private void createNewNote(String title, int cover, int paper) {
        CommonUtil.logInfo(TAG, "new note(" + title + "," + cover + "," + paper + ")");
        noteId = -1;
        long now = System.currentTimeMillis();
        noteEngine = new Document(title, String.valueOf(now), now);
        noteEngine.setDpi(activity.getResources().getDisplayMetrics().xdpi);
        noteEngine.setPageChangeListener(this);
        noteEngine.setDataVersion(cover);

        notePath = noteEngine.getDirectory();
        noteTitle = title;
        coverStyle = cover;
        paperType = paper;
        noteCreated = true;
    }

    /**
     * Loads the note at path and returns whether it opened; on failure the activity is finished
     * and false is returned. Sends 1006 first and sets busy.
     */
    boolean openNote(String path) {
        boolean success = false;
        CommonUtil.logInfo(TAG, "open note>>>path:" + path);
        uiHandler.sendEmptyMessage(1006);

        busy = true;
        try {
            // Cleared first so a loaded note's temporary files are refreshed rather than deleted
            // by deleteTmpFiles.
            noteCreated = false;
            noteEngine = NoteUtils2.loadNote(path);
        } catch (Exception e) {
            CommonUtil.logError(TAG, e.getMessage());
        }
        if (noteEngine == null) {
            CommonUtil.logError(TAG, "open note failed");
            activity.finish();
        } else {
            // A document carrying the modified mark is a memo: the memo flag is raised and its
            // title replaced with the memo title.
            if (noteEngine.isModified()) {
                memoOpened = true;
                noteEngine.setTitle(activity.getString(R.string.a_memo_title));
            }
            noteTitle = noteEngine.getTitle();
            coverStyle = noteEngine.getDataVersion();
            noteEngine.setPageChangeListener(this);
            // 页面尺寸取第一页
            if (noteEngine.getPageCount() > 0) {
                Page page = noteEngine.getPage(0);
                pageWidth = page.getWidth();
                pageHeight = page.getHeight();
                pageLoaded = true;
            }
            success = true;
        }
        return success;
    }

    // ////////////////////////////////////////////////////
    // 加页括页相关操作

    /**
     * 添加空白页
     */
    final void addEmptyPage() {
        // Appends a page the size of the stored page size and makes it current, then rebinds the
        // history listener. Scanner notes use the scanner bitmap as background; other notes copy
        // the last page's paper, falling back to paperType when the note has no pages. Callers
        // switch to the new page afterwards.
        CommonUtil.logInfo(TAG, "New Empty Page");
        // 创建页,长宽与第一页相同
        Shading shading;
        if (fromScanner) {
            shading = new ImageShading(new File(scannerBitmapPath), -1);
        } else {
            if (noteEngine.getPageCount() > 0) {
                paperType = noteEngine.getPage(noteEngine.getPageCount() - 1).getShading().getBackgroundId();
            }
            shading = ShadingManager.loadShading(activity, paperType);
        }
        currentPage = noteEngine.appendPage(pageWidth, pageHeight, false);
        currentPage.onShadingChanged(shading);
        bindElementHandler();
    }

    /**
     * 刷新本页
     */
    final void refreshPage() {
        // Posts a page scan on the load thread.
        runOnLoadThread(new EditNoteScanRunnable(this));
    }

    /**
     * postAtTime with the current uptime runs the task as soon as the queue reaches it; the
     * fragment token lets saveEditState cancel all such tasks at once.
     */
    void runOnLoadThread(Runnable task) {
        // use this fragment as token
        loadHandler.postAtTime(task, this, SystemClock.uptimeMillis());
    }

    /**
     * 显示对话框
     */
    final void showDialog(int id) {
        // Shows the cached dialog for id if it is not already showing, or creates, caches and
        // shows it; any exception is logged, not thrown.
        try {
            Dialog dialog = dialogs.get(id);
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                dialog = createDialog(id);
                dialogs.put(id, dialog);
                dialog.show();
            }
        } catch (Exception e) {
            CommonUtil.logError(TAG, e.toString());
        }
    }

    /**
     * 插入图片
     */
    private void insertImage(String path, int rotate) {
        // Shows the loading dialog and inserts the picture at path with the given rotation and no
        // display rectangle.
        showDialog(101);
        runOnLoadThread(new AddPictureTask(this, path, null, rotate));
    }

    /**
     * Loads currentPage in the background and sets busy. The loading indicator (1013) is scheduled
     * 450 ms later unless the loading dialog 101 is already up.
     */
    private void loadCurrentPage() {
        CommonUtil.logInfo(TAG, "loadPage:" + currentPage);
        if (currentPage != null) {
            busy = true;
            // 加载较慢时显示loading
            if (!isDialogShowing(101)) {
                uiHandler.sendEmptyMessageDelayed(1013, 450);
            }
            runOnLoadThread(new EditNoteBackgroundRunnable(this));
        }
    }

    /**
     * 预加载前后几页
     */
    final void preloadPages(int gap) {
        // Loads pages gap steps before and after the current one, then schedules itself with gap
        // after 100 ms. The next page comes first; when the loader lacks capacity for a page the
        // method stops without trying the rest or rescheduling. Example: current index 3 of 10,
        // gap 1 loads 4 then 2; index 0 of 1 does nothing.
        int index;
        boolean canPrevious, canNext;
        CommonUtil.logInfo(TAG, "tryPreloadPages");
        if (!ready) {
            CommonUtil.logInfo(TAG, "abandon PreloadPages");
            return;
        }
        // Does nothing until handleIntent has set ready, and again after onDestroy clears it.
        PageLoader loader = noteEngine.getPageLoader();
        canPrevious = noteEngine.getCurrentPageIndex() - gap >= 0;
        canNext = noteEngine.getCurrentPageIndex() + gap < noteEngine.getPageCount();
        if (canPrevious || canNext) {
            if (canNext) {
                index = gap;
                Page next = noteEngine.getPage(noteEngine.getCurrentPageIndex() + index);
                if (!loader.hasCapacityFor(next)) { // 优先取邻接的页
                    return;
                }
                loader.load(next);
            }
            if (canPrevious) {
                index = -gap;
                Page next = noteEngine.getPage(noteEngine.getCurrentPageIndex() + index);
                if (!loader.hasCapacityFor(next)) {
                    return;
                }
                loader.load(next);
            }
            // 延时100ms
            loadHandler.postDelayed(new EditNotePageRunnable(this, gap), 100);
        }
    }

    /**
     * 显示保存提示框
     */
    private void showSaveConfirm() {
        // Asks whether to save before leaving: Save goes to the save listener, Discard to the
        // reset listener; the message names an annotation in scanner mode.
        int msg = fromScanner ? R.string.a_msg_save_annotation : R.string.a_msg_save_note;

        AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle(R.string.a_title_save_note).setMessage(msg)
                .setPositiveButton(R.string.a_btn_save, new EditNoteSaveDialogListener(this))
                .setNegativeButton(R.string.a_btn_discard, new EditNoteResetDialogListener(this))
                .setCancelable(true)
                .create();
        alert.show();
    }

    /**
     * 显示进度条
     */
    final void showProgress() {
        // Both progress helpers do nothing before onCreateView has found the bar.
        if (loadProgress != null) {
            loadProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏进度条
     */
    final void hideProgress() {
        if (loadProgress != null) {
            loadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: setupPenIcon loads penSettings, which initViews needs for the pen, then the
     * pen listeners attach to the built views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CommonUtil.logInfo(TAG, "onCreateView");
        fragmentView = View.inflate(activity, R.layout.fragment_edit_note, null);
        setupPenIcon();
        initViews();
        registerSPenListeners();
        return fragmentView;
    }

    /**
     * Places the bookmark at the page's on-screen top-left corner plus a fixed left margin and
     * selects it when the page is marked. Example: page rect left 40, top 100 and margin 24 give
     * margins 64 and 100.
     */
    final void updateBookmarkPosition() {
        if (currentPage != null) {
            if (bookmarkMarginLeft == 0) {
                bookmarkMarginLeft = activity.getResources().getDimensionPixelSize(
                        R.dimen.bookmark_margin_left);
            }
            RectF bound = drawView.getPageRect();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bookmarkView.getLayoutParams();
            lp.leftMargin = (int) (bound.left + bookmarkMarginLeft);
            lp.topMargin = (int) bound.top;
            bookmarkView.setSelected(currentPage.isMarked());
            bookmarkView.requestLayout();
        }
    }

    /**
     * Finds and wires the views: bottom bar, drawing host, tablet panel, select frame, line and
     * bookmark markers, paper button, then the pen; scanner mode finally replaces the toolbar.
     */
    private void initViews() {
        loadProgress = (ProgressBar) fragmentView.findViewById(R.id.loadProgress);

        // 底部视图
        bottomBar = fragmentView.findViewById(R.id.note_page_bottombar);
        pageIndicator = (TextView) bottomBar.findViewById(R.id.page_indicator);

        // 底部的按钮
        int[] ids2 = {R.id.page_indicator, R.id.pre_page, R.id.next_page};
        for (int id : ids2) {
            bottomBar.findViewById(id).setOnClickListener(clickListener);
        }

        // Only the add-page and edit paths set pageCount, so the indicator shows here only when
        // arguments gave it.
        if (pageCount > 0) {
            updatePageIndicator(pageId, pageCount);
        }

        // 绘画View
        drawView = (DrawViewHost) fragmentView.findViewById(R.id.drawViewGroup);
        // Tablets get a separate tool panel with its own OK button, so the draw view's built-in
        // toolbar is hidden.
        if (DeviceUtils.isTablet(activity)) {
            toolbarPanel = new LineDrawController(activity, (ViewGroup) fragmentView,
                    orientation == Configuration.ORIENTATION_LANDSCAPE);
            View view = toolbarPanel.findChild(R.id.action_ok);
            if (view != null) {
                view.setOnClickListener(new EditNoteClickListener(this));
            }
            drawView.hideToolbar();
        }
        drawView.setSizeCallback(new EditNotePageSizeListener(this));
        drawView.setViewStateCallback(new EditNotePageEventListener(this));
        // One page listener is shared by the draw view and the tablet panel.
        EditNotePageListener pageListener = new EditNotePageListener(this);
        drawView.setListener(pageListener);
        if (toolbarPanel != null) {
            toolbarPanel.setDrawListener(pageListener);
        }
        // drawController must be set here before setupPenRangeListener runs below.
        drawController = drawView.getElementCreator();
        drawController.setModeListener(engineListener2);

        // 选中外框
        elementSelectView = (ElementSelectView) drawView.findViewById(R.id.selectView);
        // Frame drawn around a selected element, with a delete icon whose press goes to
        // DeleteElementListener.
        elementSelectView.setNinePatchResource(R.drawable.selectd_frame);
        elementSelectView.setNinePatchPadding(activity.getResources().getDimensionPixelSize(
                R.dimen.frame_padding));
        elementSelectView.setDeleteDrawable(activity.getResources().getDrawable(R.drawable.ic_delete_element),
                1, 1);
        elementSelectView.setOnDeleteListener(new DeleteElementListener(this));

        // 新行指示箭头
        nextLineView = (ImageView) drawView.findViewById(R.id.nextLine);
        lineEnterView = (ImageView) fragmentView.findViewById(R.id.lineEnter);
        bookmarkView = (ImageView) drawView.findViewById(R.id.add_bookmark);
        MarkButtonClickListener l = new MarkButtonClickListener(this);
        bookmarkView.setOnClickListener(l);

        drawView.setMatrixCallback(new MatrixChangeListener(this));

        View backView = fragmentView.findViewById(R.id.imageView_background);
        if (backView != null) {
            backView.setOnClickListener(new PaperToolClickListener(this));
            if (fromScanner) {
                backView.setVisibility(View.GONE);
            }
        }
        // Runs last because it needs drawController and penSettings.
        setupPenRangeListener();
        if (fromScanner) {
            applyScannerToolbar();
        }
    }

    /**
     * @return current pen's settings
     */
    public PenSettings getPenSettings() {
        // Null until onCreateView has called setupPenIcon.
        return penSettings;
    }

    /**
     * load pen settings from preferences, and then set icon image for pen
     */
    private void setupPenIcon() {
        // Loads pen settings from the scanner or normal preference file and sets the pencil icon
        // for pen types 1, 3, 4, 5 and 6; other types keep the current icon. Scanner mode always
        // uses type 1. The icon is skipped when rootView is not supplied yet.
        if (activity == null) {
            return;
        }
        SharedPreferences sp = fromScanner ? activity.getSharedPreferences(
                "scanner_pen_setting", 0) : activity
                .getSharedPreferences("pen_setting", 0);
        penSettings = new PenSettings(sp, activity);
        if (fromScanner) { // always use pen for scanner
            penSettings.penType = 1;
        }
        if (rootView != null) {
            switch (penSettings.penType) {
                case 1: {
                    ImageView iv = (ImageView) rootView.findViewById(R.id.imageView_pencil);
                    iv.setImageResource(R.drawable.toolbar_markpen);
                    break;
                }
                case 3: {
                    ImageView iv = (ImageView) rootView.findViewById(R.id.imageView_pencil);
                    iv.setImageResource(R.drawable.toolbar_highlight);
                    break;
                }
                case 6: {
                    ImageView iv = (ImageView) rootView.findViewById(R.id.imageView_pencil);
                    iv.setImageResource(R.drawable.toolbar_brushone);
                    break;
                }
                case 5: {
                    ImageView iv = (ImageView) rootView.findViewById(R.id.imageView_pencil);
                    iv.setImageResource(R.drawable.toolbar_quillpen);
                    break;
                }
                case 4: {
                    ImageView iv = (ImageView) rootView.findViewById(R.id.imageView_pencil);
                    iv.setImageResource(R.drawable.toolbar_ballpen);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * save settings of current pen
     */
    private void savePenSettings() {
        // Writes to the same preference file setupPenIcon read, so settings survive the next
        // launch; called from onSaveInstanceState and onDestroyView.
        if (penSettings != null && activity != null) {
            if (fromScanner) {
                penSettings.saveToPreferences(activity.getSharedPreferences(
                        "scanner_pen_setting", 0));
            } else {
                penSettings.saveToPreferences(activity.getSharedPreferences(
                        "pen_setting", 0));
            }
        }
    }

    /**
     * Registers for pen width range changes (removed in onDestroyView), switches to pen mode, and
     * applies the stored pen type, full opacity, width and colour, then the eraser width.
     */
    private void setupPenRangeListener() {
        penRangeListener = new PenRangeChangeListener(this);
        PenType.registerOnPenRangeChangeListener(penRangeListener);
        PenTool pen = (PenTool) drawController.setMode(0);
        pen.setPenType(penSettings.penType);
        pen.setAlpha(255);
        updatePenWidth();
        pen.setColor(penSettings.getCurrentPen().color);
        updateEraserWidth();
    }

    /**
     * Gives drawView the history listener and reports onChanged(false, false) right away; needs
     * setHistoryListener to have been called first.
     */
    private void bindElementHandler() {
        drawView.setHistoryListener(elementHandler);
        elementHandler.onChanged(false, false);
    }

    /**
     * Kept for bindElementHandler, which runs on each page change and new page.
     */
    public void setHistoryListener(HistoryListener handler) {
        elementHandler = handler;
    }

    public void setCallback(EditNoteCallback callback) {
        this.callback = callback;
    }

    /**
     * Closes the activity when this is the last entry on the back stack, otherwise pops it;
     * nothing happens without a fragment manager.
     */
    final void goBack() {
        if (getFragmentManager() != null) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                activity.finish();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Opens the main screen, clearing activities above it, and closes this one.
     */
    final void returnToMainScreen() {
        Intent intent = new Intent("com.pelrofen.note.SHOW_MAINSCREEN");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }

    /**
     * 删除零时文件
     */
    public void deleteTmpFiles() {
        // A newly created note has its .tmp folder under the note directory deleted; an opened
        // note only has its pages refreshed, so its files stay.
        if (noteEngine != null) {
            CommonUtil.logInfo(TAG, "delete tmp files");
            if (noteCreated) {
                CommonUtil.deleteDir(NoteFileStore.getNoteDir(noteEngine.getDirectory()) + "/.tmp");
            } else {
                noteEngine.refreshPages();
            }
        }
    }

    /**
     * clear saved state when normally saved
     */
    public void clearSavedFlag() {
        // Writes note_saved false to the default preferences with a synchronous commit; this is
        // separate from the instance-state key of the same name.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("note_saved", false).commit();
    }

    /**
     * Saves for the scanner unless busy or nothing is open. With no pending pages the continue
     * code 1002 goes straight to uiHandler; otherwise the saving dialog shows and the save runs in
     * the background.
     */
    final void saveToScanner() {
        if (busy || noteEngine == null || currentPage == null) {
            return;
        }
        CommonUtil.logInfo(TAG, "save2Scanner");
        if (!noteEngine.hasPendingPages()) {
            uiHandler.obtainMessage(1002).sendToTarget();
            return;
        }
        showDialog(102);
        clearSavedFlag();
        runOnLoadThread(new InkSaveTask(this));
    }

    /**
     * 保存编辑过的页
     */
    private void saveNote(int code) {
        // Saves the note, then lets uiHandler act on code: 1002 keeps editing, 1004 exits, 1003 is
        // the mode button. Text is committed, the selection cleared and any recording attached
        // first so they are part of the save. Without pending pages code is sent at once and
        // nothing is written.
        if (busy || noteEngine == null || currentPage == null) {
            return;
        }
        CommonUtil.logInfo(TAG, "save note");
        // 如果TextEditor开着,在这儿退出
        if (drawView.findViewById(R.id.textEditor).getVisibility() == View.VISIBLE) {
            drawView.commitText();
        }
        drawView.deselect();
        finishVoiceRecord(currentPage);
        clearSavedFlag();
        // 保存当前页的数据到文件
        if (noteEngine.hasPendingPages()) {
            showDialog(102);
            runOnLoadThread(new InsertNoteTask(this, code));
        } else {
            uiHandler.obtainMessage(code).sendToTarget();
        }
    }

    /**
     * Removes the cached preview and thumbnail bitmap of every dirty page of the given document,
     * keyed by the note's .tmp folder plus each page's relative path, so fresh images are loaded
     * next time.
     */
    void markNoteBitmapsDirty(Document noteEngine) {
        CommonUtil.logInfo(TAG, "markNoteBitmapsDirty");
        String prefix = NoteFileStore.getNoteDir(noteEngine.getDirectory()) + "/.tmp";
        String path1, path2;
        BitmapCacheLoader<String, String> cache = BitmapCacheManager.getDefaultCache();
        for (Page page : noteEngine.getPages()) {
            if (page.isDirty()) {
                path1 = prefix + page.getPreviewPath();
                path2 = prefix + page.getThumbnailPath();
                cache.removeBitmap(path1);
                cache.removeBitmap(path2);
            }
        }
    }

    /**
     * Same cache removal for one page, using the open document's directory; a clean page is left
     * alone.
     */
    void markPageBitmapsDirty(Page page) {
        CommonUtil.logInfo(TAG, "markPageBitmapsDirty");
        String prefix = NoteFileStore.getNoteDir(noteEngine.getDirectory()) + "/.tmp";
        String path1, path2;
        BitmapCacheLoader<String, String> cache = BitmapCacheManager.getDefaultCache();
        if (page.isDirty()) {
            path1 = prefix + page.getPreviewPath();
            path2 = prefix + page.getThumbnailPath();
            cache.removeBitmap(path1);
            cache.removeBitmap(path2);
        }
    }

    /**
     * Saves and stays in the editor (code 1002).
     */
    public void saveAndContinue() {
        saveNote(1002);
    }

    /**
     * Saves and leaves the editor (code 1004).
     */
    public void saveAndExit() {
        saveNote(1004);
    }

    /**
     * 切换到指定页
     */
    public void switchPage(int index) {
        // Ignored while busy or when index is already current; otherwise busy stays set, so
        // further navigation is refused until it is cleared.
        if (busy || index == noteEngine.getCurrentPageIndex()) {
            return;
        }
        busy = true;
        drawView.onPageSwitching();
        noteEngine.setCurrentPageIndex(index);
    }

    /**
     * @return 生成默认的笔记名
     */
    private String generateDefaultTitle() {
        // Asks the database for a title built from the default prefix that no other note uses.
        CommonUtil.logInfo(TAG, "generateDefaultTitle");
        String prefix = activity.getString(R.string.a_default_title_prefix);
        return NoteDatabase.generateUniqueTitle(activity, prefix);
    }

    /**
     * @return 笔记是否有未保存的更改
     */
    public boolean hasUnsavedChanges() {
        // False when no note is open.
        return (noteEngine != null && noteEngine.hasPendingPages());
    }

    /**
     * Sends 1006 and switches to tool mode 1. When no page exists yet the path is kept in
     * imagePath; otherwise the picture is added in the background with the given rotation and
     * rectangle, null meaning no set place.
     */
    void addImageAt(String path, float rotate, Rect displayRect) {
        uiHandler.sendEmptyMessage(1006);
        drawController.setMode(1);
        if (noteEngine == null || currentPage == null) {
            imagePath = path;
        } else {
            runOnLoadThread(new AddPictureTask(this, path, displayRect, rotate));
        }
    }

    /**
     * 打开图片选择
     */
    private void go2Album() {
        // Picks an image from the gallery; the result arrives as request 800. A device without a
        // picker only logs.
        CommonUtil.logInfo(TAG, "go2Album");
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, 800);
        } catch (ActivityNotFoundException e) {
            CommonUtil.logWarn(TAG, e.getMessage());
        }
    }

    /**
     * 相机
     */
    private void go2Capture() {
        // The camera writes to a new temporary file whose path is kept in imagePath, where
        // onActivityResult reads it for request 801. imagePath is set even when no camera app
        // exists.
        CommonUtil.logInfo(TAG, "go2Capture");
        imagePath = NoteFileStore.newTmpFilePath();
        Uri output = Uri.fromFile(new File(imagePath));
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            startActivityForResult(intent, 801);
        } catch (ActivityNotFoundException e) {
            CommonUtil.logWarn(TAG, e.getMessage());
        }
    }

    /**
     * Opens the recording panel (popup 5), binds the recorder to it, switches to tool mode 4, then
     * clicks the panel's start button in code.
     */
    final void beginRecord() {
        CommonUtil.logInfo(TAG, "beginRecord");
        PopupWindow popup = popupManager.getPopup(5);
        ViewGroup panel = (ViewGroup) popup.getContentView();
        setupVoiceRecorder(panel);
        drawController.setMode(4);
        popupManager.showPopup(5);
        panel.findViewById(R.id.tool_record_start).performClick();
    }

    /**
     * Adds text through the text factory and asks uiHandler (1009) to draw and select it. Without
     * a rectangle the text is centred on the page at five sixths of the page width, e.g. 1000 for
     * a 1200-wide page; with one it fills that rectangle. Both use the minimum text size.
     */
    void addTextAndSelect2(String text, Rect rectInfo) {
        TextElementFactory factory = (TextElementFactory) drawController.setMode(2);
        float min = activity.getResources().getDimension(R.dimen.texteditor_min_textsize);
        int width = pageWidth * 5 / 6;
        if (rectInfo == null) {
            factory.setTextWithOrigin(text, currentPage.getBounds().centerX(), currentPage.getBounds().centerY(), width, min);
        } else {
            factory.setTextWithBounds(text, rectInfo, min);
        }
        CommonUtil.logInfo(TAG, "addTextAndSelect() begin drawNewElementAndSelect");
        uiHandler.sendEmptyMessage(1009);
    }

    /**
     * The memo flag is cleared only for a document with the memo mark; then the bitmap cache is
     * cleared, the original crash handler restored, pen listeners removed and ready cleared so
     * preloading stops.
     */
    @Override
    public void onDestroy() {
        CommonUtil.logInfo(TAG, "onDestroy");
        if (noteEngine != null && noteEngine.isModified()) {
            memoOpened = false;
        }
        super.onDestroy();
        BitmapCache.getInstance().clear(); // 清除缓存
        // un-set the exception handler
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        unregisterSPenListeners();
        defaultExceptionHandler = null;
        ready = false;
    }

    /**
     * Scanner mode keeps only the rotation flag. Otherwise, when a note with pages is open and
     * nothing is busy, its directory, page index and id are stored for restoreFromSavedState and
     * the edit state is saved. The image path is always stored, even null.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savePenSettings();
        if (fromScanner) {
            savedInstanceState.putBoolean("scanner_bmp_rotated", scannerBmpRotated);
        } else if (noteEngine != null && noteEngine.getPageCount() > 0 && !busy) {
            savedInstanceState.putBoolean("note_saved", true);
            savedInstanceState.putString("saved_path", noteEngine.getDirectory());
            savedInstanceState.putInt("saved_page_num", noteEngine.getCurrentPageIndex());
            savedInstanceState.putLong("saved_note_id", noteId);
            CommonUtil.logInfo(TAG, "onSaveInstanceState>>>save edit state");
            saveEditState();
        }
        savedInstanceState.putString("add_image_path", imagePath);
    }

    /**
     * Queues the pending-action task, removes the pen range listener, detaches the paper popup's
     * dismiss listener and saves pen settings.
     */
    @Override
    public void onDestroyView() {
        CommonUtil.logInfo(TAG, "onDestroyView");
        // Posted with this fragment as token like every load task.
        runOnLoadThread(new PendingActionTask(this));
        PenType.unregisterOnPenRangeChangeListener(penRangeListener);
        // remove pop up listener
        View backView = fragmentView.findViewById(R.id.imageView_background);
        if (backView != null) {
            SlidingPopupWindow pop = (SlidingPopupWindow) popupManager
                    .getPopup(6);
            pop.setOnDismissListener(null);
        }
        fragmentView = null;
        unregisterSPenListeners();
        savePenSettings();
        super.onDestroyView();
    }

    /**
     * Lifecycle callbacks below forward to drawView where it exists; onStart and onStop only log.
     */
    @Override
    public void onStart() {
        CommonUtil.logInfo(TAG, "onStart");
        super.onStart();
    }

    /**
     * Resumes drawing and shows the note title in the custom action bar.
     */
    @Override
    public void onResume() {
        CommonUtil.logInfo(TAG, "onResume");
        super.onResume();
        if (drawView != null) {
            drawView.onResume();
        }
        if (noteTitle != null && ((ActionBarActivity) activity).getCustomActionBar() != null) {
            ((ActionBarActivity) activity).getCustomActionBar().setTitle(noteTitle);
        }
    }

    /**
     * Pauses drawing when the view exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (drawView != null) {
            drawView.onPause();
        }
    }

    @Override
    public void onStop() {
        CommonUtil.logInfo(TAG, "onStop");
        super.onStop();
    }

    /**
     * Stores the new orientation for later layout choices; views already laid out are not changed
     * here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CommonUtil.logInfo(TAG, "EditNoteFragment Configuration Changed");
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
    }

    /**
     * Central handler for toolbar and popup events. Negative codes carry an Integer in data: -2
     * pen type, -1 pen colour, -3 pen width, -6 eraser width, -4 paper type, -5 and -7 a popup
     * index; view ids are button presses, with data the pressed ImageView for recording buttons.
     * Nothing happens before drawView exists.
     */
    @Override
    public void notifyAction(int event, Object data, ViewGroup view) {
        CommonUtil.logInfo(TAG, "onToolbarClicked:" + event);
        if (drawView == null) {
            return;
        }
        switch (event) {
            case -2: { // 画笔类型
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Setting Action",
                        "EditNoteFragment Setting PenType", 0L);
                ActionCodeRecorder.record(3205);
                // Changing the pen type loads that pen's stored colour and width, applies them and
                // moves the width bar and colour group to match; a colour not among the presets is
                // shown in the custom picker.
                PenTool pen = (PenTool) drawController.getFactory(0);
                penSettings.penType = (Integer) data;
                pen.setPenType(penSettings.penType);
                PenStyle style = penSettings.getCurrentPen();
                pen.setColor(style.color);
                updatePenWidth();
                ((SeekBar) view.findViewById(R.id.penwidth_control)).setProgress(style.width);
                ColorRadioGroup colorGrp = (ColorRadioGroup) view.findViewById(R.id.pick_color);
                if (!colorGrp.notifyCheckedChanged(style.color)) {
                    ((ColorPickerView) view.findViewById(R.id.pen_custom_colorpicker))
                            .setColor(style.color);
                }
                break;
            }
            case -1: { // 画笔颜色
                PenTool pen = (PenTool) drawController.getFactory(0);
                PenStyle style = penSettings.getCurrentPen();
                // The colour is stored in the current pen's style so it is kept with the pen
                // settings.
                style.color = (Integer) data;
                pen.setColor(style.color);
                break;
            }
            case -3: { // 画笔宽度
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Setting Action",
                        "EditNoteFragment Setting PenWidth", 0L);
                ActionCodeRecorder.record(3206);
                // Width is a percentage; updatePenWidth turns it into a stroke size.
                penSettings.getCurrentPen().width = (Integer) data;
                updatePenWidth();
                break;
            }
            case -6: { // 橡皮宽度
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Setting Action",
                        "EditNoteFragment Setting EraserWidth", 0L);
                ActionCodeRecorder.record(3211);
                penSettings.eraserWidth = (Integer) data;
                updateEraserWidth();
                break;
            }
            case -4: { // 纸张类型
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Setting Action",
                        "EditNoteFragment Check Change Paper", 0L);
                ActionCodeRecorder.record(3330);
                // The new paper is applied to the current page only and the view redraws its
                // background.
                paperType = (Integer) data;
                currentPage.onShadingChanged(ShadingManager.loadShading(activity, paperType));
                drawView.refreshShading();
                break;
            }
            case R.id.album: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Album", 0L);
                ActionCodeRecorder.record(3214);
                drawView.deselect();
                go2Album();
                break;
            }
            case R.id.photo: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Capture Picture", 0L);
                ActionCodeRecorder.record(3215);
                drawView.deselect();
                go2Capture();
                break;
            }
            case R.id.map: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Capture Map", 0L);
                ActionCodeRecorder.record(3216);
                drawView.deselect();
                // The map needs a network connection; its picture comes back as request 802.
                if (LocationFinder.isNetworkAvailable(activity)) {
                    startActivityForResult(new Intent(activity, MapActivity.class),
                            802);
                } else {
                    Toast.makeText(activity.getApplicationContext(), R.string.a_msg_no_connect,
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.tool_record_start: {
                ImageView iv = (ImageView) data;
                setupVoiceRecorder(view);
                // The start button toggles by state: stop a recording under way or paused, stop
                // playback under way or paused, start a new recording when none exists, or
                // continue the existing file.
                if (voiceRecorder.isRecording() || voiceRecorder.isPaused()) { // stop
                    AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Stop Record", 0L);
                    ActionCodeRecorder.record(3323);
                    ((ImageView) view.findViewById(R.id.tool_record_play))
                            .setImageResource(R.drawable.ic_play);
                    ((ImageView) view.findViewById(R.id.tool_record_start))
                            .setImageResource(R.drawable.ic_record_start);
                    view.findViewById(R.id.tool_delete_record).setVisibility(View.VISIBLE);
                    // The returned length is kept so the next recording continues after it.
                    voiceDuration = voiceRecorder.finishRecording();
                    iv.setImageResource(R.drawable.toolbar_have_record);
                } else if (voiceRecorder.isPlaying() || voiceRecorder.isPlayPaused()) {
                    AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Stop Play", 0L);
                    ActionCodeRecorder.record(3327);
                    ((ImageView) view.findViewById(R.id.tool_record_play))
                            .setImageResource(R.drawable.ic_play);
                    ((ImageView) view.findViewById(R.id.tool_record_start))
                            .setImageResource(R.drawable.ic_record_start);
                    String time = CommonUtil.formatDuration(voiceRecorder.stopPlaying(), false);
                    ((TextView) view.findViewById(R.id.tool_record_time)).setText(time);
                } else if (voicePath == null) {
                    AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Start Record", 0L);
                    ActionCodeRecorder.record(3220);
                    // New recordings go into the temporary folder, named by the current time in
                    // milliseconds with an .amr extension.
                    voicePath = NoteFileStore.getTmpDir() + "/" + System.currentTimeMillis() + ".amr";
                    if (voiceRecorder.startRecording(voicePath)) {
                        iv.setImageResource(R.drawable.toolbar_recording);
                        AnimationDrawable ani = (AnimationDrawable) iv.getDrawable();
                        ani.start();
                        ImageView play = (ImageView) view.findViewById(R.id.tool_record_play);
                        play.setVisibility(View.VISIBLE);
                        play.setImageResource(R.drawable.ic_pause);
                        ((ImageView) view.findViewById(R.id.tool_record_start))
                                .setImageResource(R.drawable.ic_stop);
                        // Only a page without an attachment gets this file linked; on a failed
                        // start voicePath is cleared so the next press starts over.
                        if (currentPage.getTextAttachment() == null) { // 第一次录音,关联到本页
                            NoteUtils2.addRecord(currentPage, voicePath);
                        }
                    } else {
                        voicePath = null;
                        Toast.makeText(activity.getApplicationContext(),
                                R.string.a_msg_record_error, Toast.LENGTH_LONG).show();
                    }
                } else { // continue recording
                    AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Start Record", 0L);
                    ActionCodeRecorder.record(3220);
                    // Continues the same file from the stored length.
                    if (voiceRecorder.startRecording(voicePath, voiceDuration)) {
                        iv.setImageResource(R.drawable.toolbar_recording);
                        AnimationDrawable ani = (AnimationDrawable) iv.getDrawable();
                        ani.start();
                        ImageView play = (ImageView) view.findViewById(R.id.tool_record_play);
                        play.setVisibility(View.VISIBLE);
                        play.setImageResource(R.drawable.ic_pause);
                        ((ImageView) view.findViewById(R.id.tool_record_start))
                                .setImageResource(R.drawable.ic_stop);
                    } else {
                        Toast.makeText(activity.getApplicationContext(),
                                R.string.a_msg_record_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.tool_record_play: {
                ImageView iv = (ImageView) data;
                setupVoiceRecorder(view);
                // The play button checks states in this order: pause playback, pause recording,
                // resume playback, resume recording, else start playback when a file exists.
                if (voiceRecorder.isPlaying()) { // pause play
                    AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Pause Play", 0L);
                    ActionCodeRecorder.record(3325);
                    voiceRecorder.pausePlaying();
                    ((ImageView) view.findViewById(R.id.tool_record_play))
                            .setImageResource(R.drawable.ic_play);
                } else if (voiceRecorder.isRecording()) { // pause record
                    AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Pause Record", 0L);
                    ActionCodeRecorder.record(3221);
                    voiceRecorder.stopRecording();
                    iv.setImageResource(R.drawable.toolbar_have_record);
                    ((ImageView) view.findViewById(R.id.tool_record_play))
                            .setImageResource(R.drawable.ic_record_start);
                } else if (voiceRecorder.isPlayPaused()) { // resume play
                    AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Resume Play", 0L);
                    ActionCodeRecorder.record(3326);
                    voiceRecorder.resumePlaying();
                    ((ImageView) view.findViewById(R.id.tool_record_play))
                            .setImageResource(R.drawable.ic_pause);
                } else if (voiceRecorder.isPaused()) {
                    AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Resume Record", 0L);
                    ActionCodeRecorder.record(3222);
                    voiceRecorder.resumeRecording();
                    iv.setImageResource(R.drawable.toolbar_recording);
                    ((AnimationDrawable) iv.getDrawable()).start();
                    ((ImageView) view.findViewById(R.id.tool_record_play))
                            .setImageResource(R.drawable.ic_pause);
                } else { // start play
                    if (voicePath != null) {
                        AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                                "EditNoteFragment Btn Start Play", 0L);
                        ActionCodeRecorder.record(3324);
                        voiceRecorder.startPlaying(voicePath);
                        ((ImageView) view.findViewById(R.id.tool_record_play))
                                .setImageResource(R.drawable.ic_pause);
                        ((ImageView) view.findViewById(R.id.tool_record_start))
                                .setImageResource(R.drawable.ic_stop);
                    }
                }
                break;
            }
            case R.id.tool_delete_record: {
                // Asks before deleting; RecordResetListener does the deletion with the panel.
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Delete Record", 0L);
                ActionCodeRecorder.record(3328);
                AlertDialog alert = new AlertDialog.Builder(activity)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.a_msg_delete_record)
                        .setPositiveButton(R.string.delete, new RecordResetListener(this, view))
                        .setNegativeButton(R.string.cancel, null).setCancelable(true).create();
                alert.show();
                break;
            }
            case -5: {
                // For popups 3, 5 or 6 the tool mode is reverted first, then handling continues in
                // the -7 case.
                int pop = (Integer) data;
                if (pop == 3 || pop == 5 || pop == 6) {
                    drawController.revertMode();
                }
            }
            // fall through
            case -7: {
                int pop = (Integer) data;
                // Popup preparation: 5 resets the recording panel, 6 selects the current paper.
                switch (pop) {
                    case 5: { // 录音
                        setupVoiceRecorder(view);
                        CommonUtil.logInfo(TAG, "CODE_POPUP_SHOW>>>voicePath:" + voicePath);
                        // With no recording the panel shows only the start button and a zero time;
                        // with an idle recording it shows play and delete and the file's real
                        // length; while the recorder is busy the panel is left as it is.
                        if (voicePath == null) {
                            view.findViewById(R.id.tool_record_play).setVisibility(View.GONE); // 隐藏播放按钮
                            view.findViewById(R.id.tool_delete_record).setVisibility(View.GONE); // 隐藏删除按钮
                            ((ImageView) view.findViewById(R.id.tool_record_start)) // 恢复开始键
                                    .setImageResource(R.drawable.ic_record_start);
                            voiceDuration = 0;
                            ((TextView) view.findViewById(R.id.tool_record_time))
                                    .setText(CommonUtil.formatDuration(voiceDuration, false));
                        } else if (!voiceRecorder.isPlaying() && !voiceRecorder.isRecording()
                                && !voiceRecorder.isPlayPaused() && !voiceRecorder.isPaused()) {
                            view.findViewById(R.id.tool_delete_record).setVisibility(View.VISIBLE);
                            ImageView iv = (ImageView) view.findViewById(R.id.tool_record_play);
                            iv.setVisibility(View.VISIBLE);
                            iv.setImageResource(R.drawable.ic_play);
                            ((ImageView) view.findViewById(R.id.tool_record_start))
                                    .setImageResource(R.drawable.ic_record_start);
                            voiceDuration = voiceRecorder.getFileDuration(voicePath);
                            ((TextView) view.findViewById(R.id.tool_record_time))
                                    .setText(CommonUtil.formatDuration(voiceDuration, false));
                        }
                        break;
                    }
                    case 6: { // 纸张
                        // Marks the grid entry of the current page's background so the paper popup
                        // opens on it.
                        AdapterView<?> grid = (AdapterView<?>) view.findViewById(R.id.pick_shading_field);
                        SelectableAdapter adapter = (SelectableAdapter) grid.getAdapter();
                        adapter.setSelectedId((long) ShadingManager.indexOfShading(currentPage.getShading()
                                .getBackgroundId()));
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            case R.id.imageView_photo: {
                CommonUtil.logInfo(TAG, "onToolbarClicked Image");
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Check Action",
                        "EditNoteFragment Btn ImageTool", 0L);
                ActionCodeRecorder.record(3213);
                // Text being edited is committed before switching tools.
                if (drawView.findViewById(R.id.textEditor).getVisibility() == View.VISIBLE) {
                    drawView.commitText();
                }
                drawController.setMode(4);
                break;
            }
            case R.id.imageView_font: {
                CommonUtil.logInfo(TAG, "onToolbarClicked Text");
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Check Action",
                        "EditNoteFragment Check TextTool", 0L);
                ActionCodeRecorder.record(3217);
                // The text tool shows a hint toast after clearing the selection.
                drawView.deselect();
                Toast.makeText(activity.getApplicationContext(), R.string.a_msg_enable_texttool,
                        Toast.LENGTH_LONG).show();
                drawController.setMode(2);
                break;
            }
            case R.id.imageView_voice: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Check Action",
                        "EditNoteFragment Check RecordTool", 0L);
                ActionCodeRecorder.record(3219);
                drawView.deselect();
                drawController.setMode(4);
                break;
            }
            case R.id.imageView_pencil: {
                CommonUtil.logInfo(TAG, "onToolbarClicked Pen");
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Check Action",
                        "EditNoteFragment Check PenTool", 0L);
                ActionCodeRecorder.record(3202);
                if (drawView.findViewById(R.id.textEditor).getVisibility() == View.VISIBLE) {
                    drawView.commitText();
                }
                drawView.deselect();
                drawController.setMode(0);
                break;
            }
            case R.id.imageView_erase: {
                CommonUtil.logInfo(TAG, "onToolbarClicked Eraser");
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Check Action",
                        "EditNoteFragment Check EraserTool", 0L);
                ActionCodeRecorder.record(3209);
                if (drawView.findViewById(R.id.textEditor).getVisibility() == View.VISIBLE) {
                    drawView.commitText();
                }
                drawView.deselect();
                drawController.setMode(3);
                break;
            }
            case R.id.imageView_background: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Check Action",
                        "EditNoteFragment Check PaperTool", 0L);
                ActionCodeRecorder.record(3329);
                drawView.deselect();
                drawController.setMode(4);
                break;
            }
            case R.id.imageView_undo: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Undo", 0L);
                ActionCodeRecorder.record(3332);
                drawView.undo();
                break;
            }
            case R.id.imageView_redo: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Redo", 0L);
                ActionCodeRecorder.record(3331);
                drawView.redo();
                break;
            }
            case R.id.eraser_clear: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Clear All", 0L);
                ActionCodeRecorder.record(3212);
                if (drawView.findViewById(R.id.textEditor).getVisibility() == View.VISIBLE) {
                    drawView.commitText();
                }
                drawView.deselect();
                // Clearing the page returns to the pen tool.
                drawView.clearAll();
                drawController.setMode(0);
                break;
            }
            case R.id.imageView_chagemode: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn View",
                        0L);
                ActionCodeRecorder.record(3201);
                // The mode button saves with code 1003.
                saveNote(1003);
                break;
            }
            default:
                break;
        }
    }

    private void setupVoiceRecorder(ViewGroup view) {
        // Created once per recorder lifetime; the timer callback stays bound to the panel passed
        // on first creation until finishVoiceRecord or discardPage drops the recorder.
        if (voiceRecorder == null) {
            voiceRecorder = new RecordHelper();
            voiceRecorder.setListener(new RecordTimerCallback(this, view));
        }
    }

    /* 按设置更新画笔宽度 */
    final void updatePenWidth() {
        // Maps the 0 to 100 percent width onto the range the pen reports, where ranges[0] is the
        // maximum and ranges[1] the minimum. With a range of 2 to 20 and 50 percent: 18 * 50 / 100
        // + 2 = 11, truncated to int.
        if (drawController != null) {
            PenTool pen = (PenTool) drawController.getFactory(0);
            float min, interval;
            float[] ranges = new float[2];
            NoteUtils2.getPenWidthRange(ranges, drawController);
            min = ranges[1];
            interval = (ranges[0] - min);
            pen.setStrokeWidth((int) (interval * penSettings.getCurrentPen().width / 100.0f + min));
        }
    }

    /* 按设置更新橡皮宽度 */
    final void updateEraserWidth() {
        // Same percentage mapping for the eraser, using the width range PenType reports for type
        // 2.
        if (drawController != null) {
            EraserFactory eraser = (EraserFactory) drawController
                    .getFactory(3);
            float min, interval;
            float[] ranges = new float[2];
            PenType.getPenWidthRange(2, ranges);
            min = ranges[1];
            interval = (ranges[0] - min);
            eraser.setBrushSize((int) (interval * penSettings.eraserWidth / 100.0f + min));
        }
    }

    /**
     * Uses the live page count, 0 when no note is open.
     */
    public void refreshPageIndicator(int pageIndex) {
        updatePageIndicator(pageIndex, getPageCount());
    }

    public void updatePageIndicator(int pageIndex, int pageSize) {
        // Previous is disabled on the first page; next stays enabled because it adds a page at the
        // end.
        if (pageIndex == 0) {
            bottomBar.findViewById(R.id.pre_page).setEnabled(false);
        } else {
            bottomBar.findViewById(R.id.pre_page).setEnabled(true);
        }
        // Shown one-based: index 2 of 5 pages gives 3/5.
        String indicator = String.valueOf(pageIndex + 1) + "/" + String.valueOf(pageSize);
        pageIndicator.setText(indicator);

        if (pageAdapter != null) {
            // A filtered list is keyed by page hashCode, so the page's hash is selected; otherwise
            // the item id at the index.
            if (pageAdapter.isFiltered()) {   // 打开了Filter
                pageAdapter.setSelectedId((long) noteEngine.getPage(pageIndex).hashCode());
            } else {
                pageAdapter.setSelectedId(pageAdapter.getItemId(pageIndex));
            }
        }
    }

    private void showPageManager() {
        // Built once on first open: buttons, page list and grid sharing one adapter, drag support,
        // background and dismiss listener. Later calls only reposition and show it.
        if (managePopup == null && noteEngine != null) {

            managePopup = new PopupWindow(activity);
            View view = View.inflate(activity, R.layout.popup_manage_page, null);
            managePageView = view;
            int[] listeners = {R.id.manage_mark_sort, R.id.manage_add, R.id.manage_edit};
            for (int id : listeners) {
                view.findViewById(id).setOnClickListener(clickListener);
            }
            view.findViewById(R.id.manage_edit).setVisibility(View.VISIBLE); // 显示编辑

            transitionWrapper = (TransitionWrapper) view
                    .findViewById(R.id.manage_transition_wrapper);
            pageList = (HorizontalListView) view.findViewById(R.id.manage_page_list);
            GridView grid = (GridView) view.findViewById(R.id.manage_grid);

            // createPageAdapter also stores managePopup and pageAdapter.
            createPageAdapter(managePopup);
            pageAdapter.setSelectionMode(2);

            int index = noteEngine.getCurrentPageIndex();
            pageAdapter.setSelectedId(pageAdapter.getItemId(index));

            pageList.setAdapter(pageAdapter);
            grid.setAdapter(pageAdapter);
            ThumbnailClickListener clickListener = new ThumbnailClickListener(this);
            pageList.setOnItemClickListener(clickListener);
            grid.setOnItemClickListener(clickListener);
            pageList.setOnScrollStateListener(new ScrollStateListener(this));

            transitionWrapper.addFlags(4096);
            pageDragListener = new PageDragListener(this, pageList);
            transitionWrapper.setCallback(pageDragListener);
            transitionWrapper.setAnimEnabled(false);


            managePopup.setBackgroundDrawable(activity.getResources().getDrawable(
                    R.drawable.popup_manage_page_bg));
            popupMaxWidth = activity.getResources().getDimensionPixelSize(
                    R.dimen.popup_manage_max_width);
            managePopup.setContentView(view);
            managePopup.setOutsideTouchable(true);
            managePopup.setFocusable(true);
            managePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            managePopup.setOnDismissListener(new PopupDismissListener(this));
        }
        if (managePopup != null) {
            // Centres the popup over the page indicator and anchors it above the indicator from
            // the window bottom. Example: width 600, indicator at x 500 with width 100 gives x
            // 250; window height 1920 and indicator at y 1800 give y 120.
            int popupWidth = Math.min(popupMaxWidth, drawView.getWidth());
            int[] loc = new int[2];
            pageIndicator.getLocationInWindow(loc);
            int x = loc[0] - (popupWidth) / 2 + pageIndicator.getWidth() / 2;
            int y = activity.getWindow().getDecorView().getHeight() - loc[1];

            managePopup.setWidth(popupWidth);
            managePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pageAdapter.notifyDataSetChanged();
            managePopup.showAtLocation((View) drawView, Gravity.LEFT | Gravity.BOTTOM, x, y);
            pageList.setSelection(noteEngine.getCurrentPageIndex());
        }
    }

    /**
     * 点击页管理,新建页,前后页等
     */
    public void onBottombarClicked(View view) {
        // Handles bottom-bar and page-manager buttons. Navigation and adding are ignored while
        // busy or when no note is open.
        CommonUtil.logInfo(TAG, "onBottombarClicked:" + view.getId());
        switch (view.getId()) {
            case R.id.next_page: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Next Page", 0L);
                ActionCodeRecorder.record(3334);
                if (noteEngine == null || busy) {
                    return;
                }
                int index = noteEngine.getCurrentPageIndex();
                // Next on the last page appends a blank page and moves to it.
                if (index < noteEngine.getPageCount() - 1) {
                    index += 1;
                    switchPage(index);
                } else { // 创建一个新的空白页
                    addEmptyPage();
                    index += 1;
                    switchPage(index);
                }
                break;
            }
            case R.id.manage_add: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn New Page", 0L);
                ActionCodeRecorder.record(3337);
                if (noteEngine == null || busy) {
                    return;
                }
                addEmptyPage();
                // The new page is last, so its index is the page count minus one.
                switchPage(noteEngine.getPageCount() - 1);
                break;
            }
            case R.id.pre_page: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Prev Page", 0L);
                ActionCodeRecorder.record(3333);
                if (noteEngine == null || busy) {
                    return;
                }
                int index = noteEngine.getCurrentPageIndex();
                if (index > 0) {
                    index -= 1;
                    switchPage(index);
                }
                break;
            }
            case R.id.manage_edit: {
                // Edit toggles delete mode. Entering clears the bookmark filter and, on phones,
                // swaps to the phone grid wrapper with its own drag listener; leaving restores the
                // list wrapper and scrolls to the current page.
                if (pageAdapter.isDeleteMode()) {
                    AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Manage Finish", 0L);
                    ActionCodeRecorder.record(3339);
                    pageAdapter.disableDeleteMode();
                    transitionWrapper.setAnimEnabled(false);
                    managePageView.findViewById(R.id.manage_add).setVisibility(View.VISIBLE);
                    managePageView.findViewById(R.id.manage_mark_sort).setVisibility(View.VISIBLE);
                    ((ImageView) managePageView.findViewById(R.id.manage_edit))
                            .setImageResource(R.drawable.ic_manage_edit);
                    if (!DeviceUtils.isTablet(activity)) {
                        transitionWrapper.setVisibility(View.GONE);
                        transitionWrapper = (TransitionWrapper) managePageView
                                .findViewById(R.id.manage_transition_wrapper);
                        transitionWrapper.setVisibility(View.VISIBLE);
                    }
                    pageList.setSelection(noteEngine.getCurrentPageIndex());
                } else {
                    AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                            "EditNoteFragment Btn Manage Page", 0L);
                    ActionCodeRecorder.record(3338);
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.a_msg_notify_change_position, Toast.LENGTH_SHORT).show();
                    pageAdapter.setFiltered(false);
                    managePageView.findViewById(R.id.manage_mark_sort).setSelected(false);
                    if (!DeviceUtils.isTablet(activity)) {
                        managePageView.findViewById(R.id.manage_transition_wrapper).setVisibility(
                                View.GONE);
                        transitionWrapper = (TransitionWrapper) managePageView
                                .findViewById(R.id.manage_transition_wrapper_phone);
                        transitionWrapper.setVisibility(View.VISIBLE);
                        transitionWrapper.addFlags(8192);
                        GridView grid = (GridView) managePageView.findViewById(R.id.manage_grid);
                        pageDragListener = new PageDragListener(this, grid);
                        transitionWrapper.setCallback(pageDragListener);
                    }
                    pageAdapter.enableDeleteMode();
                    transitionWrapper.setAnimEnabled(true);
                    managePageView.findViewById(R.id.manage_add).setVisibility(View.GONE);
                    managePageView.findViewById(R.id.manage_mark_sort).setVisibility(View.INVISIBLE);
                    ((ImageView) managePageView.findViewById(R.id.manage_edit))
                            .setImageResource(R.drawable.ic_popup_ok);
                }
                break;
            }
            case R.id.manage_mark_sort: { // 按书签过滤
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Filter Mark", 0L);
                ActionCodeRecorder.record(3336);
                // Toggles the bookmark filter from the button's selected state, scrolls the list
                // to the start and tells the user when no page is marked.
                boolean filter = !view.isSelected();
                pageAdapter.setFiltered(filter);
                pageList.setSelection(0);
                view.setSelected(filter);
                if (filter && pageAdapter.getCount() == 0) {
                    Toast.makeText(activity.getApplicationContext(), R.string.a_msg_no_marked_page,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.page_indicator: {
                AnalyticsHelper.trackEvent(activity, "EditNoteFragment", "Button Action",
                        "EditNoteFragment Btn Show Popup", 0L);
                ActionCodeRecorder.record(3335);
                showPageManager();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Supplies the toolbar host and popup controller that the scanner toolbar, pen icon, recording
     * and voice icon code use.
     */
    @Override
    public void attachListener(ViewGroup host, ToolbarController controller) {
        rootView = host;
        popupManager = controller;
    }

    /**
     * Creates the page adapter over the open document with a delete-click listener and stores the
     * popup it belongs to.
     */
    public BasePageAdapter<?> createPageAdapter(PopupWindow popup) {
        managePopup = popup;
        pageAdapter = new FilteredPageAdapter(activity, noteEngine, notePath);
        pageAdapter.setDeleteClickListener(new DeleteClickListener(this));
        return pageAdapter;
    }

    /**
     * 0 when no note is open.
     */
    public int getPageCount() {
        return noteEngine == null ? 0 : noteEngine.getPageCount();
    }

    // ////////////////////////////////////////////////////////////////
    // 从其他地方返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Turns a camera, gallery or map result into a picture added to the page, with rotation
        // from EXIF.
        super.onActivityResult(requestCode, resultCode, intent);

        // 拍摄照片返回
        Uri uri = null;

        // A camera result uses the file path set by go2Capture; it is ignored when the path came
        // back from saved state. The path is cleared whether or not the capture succeeded.
        if (requestCode == 801 && imagePath != null) {
            if (hasAddImagePath) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                // 插入图片
                uri = Uri.fromFile(new File(imagePath));
                CommonUtil.logDebug(TAG, "insert picture form camera");
            }
            imagePath = null;
        } else if ((requestCode == 800 || requestCode == 802) && resultCode == Activity.RESULT_OK && intent != null) {
            uri = intent.getData();
            CommonUtil.logDebug(TAG, "insert picture form gallery or map");
        }
        if (uri != null) {
            String path = CommonUtil.getFilePathFromUri(activity, uri);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(activity.getApplicationContext(), R.string.a_msg_picture_not_exist,
                        Toast.LENGTH_LONG).show();
            } else {
                int rotate = 0;
                try {
                    // EXIF orientation becomes 90, 180 or 270 degrees; any other value or a read
                    // error gives 0.
                    ExifInterface exif = new ExifInterface(path);
                    int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                    switch (ori) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        default:
                            rotate = 0;
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                CommonUtil.logInfo(TAG, "insert picture rotate:" + rotate);
                addImageAt(path, rotate, null);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled.
        handleOptionsItem(item.getItemId());
        return true;
    }

    /**
     * OK saves for the scanner or saves and stays; Home saves and leaves.
     */
    final void handleOptionsItem(int id) {
        switch (id) {
            case R.id.action_ok:
                if (fromScanner) {
                    saveToScanner();
                } else {
                    saveAndContinue();
                }
                break;
            case android.R.id.home:
                saveAndExit();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes a recording under way or paused, links it to page if the page has no attachment yet
     * and marks the voice icon; otherwise stops playback. The recorder is then dropped. rootView
     * must be set when a recording is finished.
     */
    private void finishVoiceRecord(Page page) {
        if (voiceRecorder != null) {
            if (voiceRecorder.isRecording() || voiceRecorder.isPaused()) {
                voiceRecorder.finishRecording(); // 停止录音
                if (page.getTextAttachment() == null) {
                    NoteUtils2.addRecord(page, voicePath);
                }
                ((ImageView) rootView.findViewById(R.id.imageView_voice))
                        .setImageResource(R.drawable.toolbar_have_record);
            } else if (voiceRecorder.isPlaying() || voiceRecorder.isPlayPaused()) {
                voiceRecorder.stopPlaying();
            }
            voiceRecorder = null;
        }
    }

    /* 跳到另一页 */
    @Override
    public void onPageChanged(int from, int to, int total) {
        // Commits text and clears the selection, then for a valid old index stops watching the old
        // page, finishes its recording and saves its temporary files in the background. The new
        // current page's recording name is made absolute under the note directory, e.g. a.amr
        // becomes the note folder plus /a.amr, before the page is loaded and the history listener
        // rebound.
        CommonUtil.logInfo(TAG, "onPageChanged oldPos:" + from + ",curPos:" + to);
        if (drawView.findViewById(R.id.textEditor).getVisibility() == View.VISIBLE) {
            drawView.commitText();
        }
        drawView.deselect();
        if (from >= 0 && from < total) {
            Page page = noteEngine.getPage(from);
            if (page != null) {
                // 删除旧页 drawList 的 Observer
                page.getDrawList().deleteObserver(pageObserver);
                finishVoiceRecord(page);
                runOnLoadThread(new SaveTmpFilesRunnable(this, page));
            }
        }

        currentPage = noteEngine.getCurrentPage();
        voicePath = currentPage.getTextAttachment();
        if (voicePath != null) {
            voicePath = NoteFileStore.getNoteDir(noteEngine.getDirectory()) + "/" + voicePath;
        }

        loadCurrentPage();
        bindElementHandler();
    }

    @Override
    public boolean isOpen() {
        // True only while the page manager popup is on screen.
        return managePopup != null && managePopup.isShowing();
    }

    /** Moves a page of the note to another place; the page in view stays the same page. */
    public void movePage(int from, int to) {
        // With pages A B C D E, moving 0 to 3 removes A, leaving B C D E, and inserts it at 3,
        // giving B C D A E.
        Page page = noteEngine.getPages().remove(from);
        noteEngine.getPages().add(to, page);
        noteEngine.setFullyLoaded(true);
        // The current index is recomputed from currentPage's new position.
        noteEngine.setCurrentPageIndexRaw(noteEngine.getPages().indexOf(currentPage));
        pageAdapter.notifyDataSetChanged();
        refreshPageIndicator(noteEngine.getCurrentPageIndex());
    }

    /** Drops what the page holds unsaved: a recording under way stops unkept, and it closes. */
    void discardPage(Page page) {
        // Unlike finishVoiceRecord, a recording is stopped without being linked to the page; a
        // null page only stops the recorder.
        if (voiceRecorder != null) {
            if (voiceRecorder.isRecording() || voiceRecorder.isPaused()) {
                voiceRecorder.finishRecording();
            } else if (voiceRecorder.isPlaying() || voiceRecorder.isPlayPaused()) {
                voiceRecorder.stopPlaying();
            }
            voiceRecorder = null;
        }
        if (page != null) {
            page.close();
        }
    }

    /** Deletes the page's recording: the recorder stops, the file goes, the page drops it. */
    void discardRecord(Page page) {
        // Passing null stops and drops the recorder without closing a page; then the file and the
        // page's first attachment are removed.
        discardPage(null);
        if (voicePath != null) {
            new File(voicePath).delete();
        }
        if (page != null && page.getTextAttachment() != null) {
            page.removeAttachment(0);
        }
    }

    /** Reopens the saved note at the page that was open, on the load thread. */
    static void restoreNotePage(EditNoteFragment fragment, String path, int page) {
        // Static helper that posts the restore task with the fragment as token.
        fragment.runOnLoadThread(new EditNoteRestoreRunnable(fragment, path, page));
    }

    // ////////////////////////////////////////////////////////////////
    // 监听返回键

    @Override
    public boolean onBackPressed() {
        // Returns true when back was handled here: a selection was cleared, or unsaved changes
        // brought up the save prompt. Without a draw view only the unsaved-changes check runs.
        boolean hasPopup = true;
        if (drawView == null || !drawView.deselect()) {
            if (hasUnsavedChanges()) {
                showSaveConfirm();
            } else {
                hasPopup = false;
            }
        }
        return hasPopup;
    }

    // ////////////////////////////////////////////
    // 对话框相关
    public Dialog createDialog(int id) {
        // 101 and 102 are non-cancelable progress dialogs; 103 asks to update, with Update and
        // Cancel listeners. Any other id gives null.
        Dialog dialog = null;
        switch (id) {
            case 101:
                dialog = AppUtil.createProgressDialog(activity,
                        activity.getString(R.string.a_msg_loading), false, 0);
                break;
            case 102:
                dialog = AppUtil.createProgressDialog(activity,
                        activity.getString(R.string.a_msg_saving_note), false, 0);
                break;
            case 103:
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.setting_update)
                        .setMessage(R.string.a_msg_need_update_to_support_scanner)
                        .setCancelable(false)
                        .setPositiveButton(R.string.update_btn, new DownloadClickListener(this))
                        .setNegativeButton(R.string.cancel, new FinishClickListener(this))
                        .create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * The dialog stays cached for the next showDialog; a dismiss error is printed, not thrown.
     */
    final void dismissDialog(int id) {
        final Dialog dialog = dialogs.get(id);
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False when the dialog was never created.
     */
    private boolean isDialogShowing(int id) {
        final Dialog dialog = dialogs.get(id);
        return dialog != null && dialog.isShowing();
    }
}
