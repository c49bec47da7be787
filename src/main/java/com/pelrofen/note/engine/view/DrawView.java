/*
 * A custom Android View that shows one note page and turns pen and finger touches into ink strokes
 * and eraser marks. Drawing is layered: a cache bitmap holding the drawn elements is painted under
 * transform.matrix, and the base and top bitmaps that InkCanvas fills are painted over it under
 * baseMatrix; drawMode switches between this normal path, a one-shot loading drawable and a scale
 * path that paints every bitmap under transform.matrix. Pan and zoom edit transform.matrix,
 * constrainMatrix centers or edge-clamps it, and applyMatrix pushes it into pageRect and
 * InkCanvas. Two views can be bound as peers: the child shares the parent's tool manager, history,
 * worker handler, bitmaps and InkCanvas, and dirty rectangles in the child are mapped into the
 * parent's coordinates. bitmapLock keeps bitmap drawing, cache redraws and recycling from
 * overlapping, and initBitmaps must run before a document can be drawn.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zenlarel.digitalink.core.InkCanvas;
import com.pelrofen.note.engine.DeviceUtils;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.action.ActionHistory;
import com.pelrofen.note.engine.action.CompositeAction;
import com.pelrofen.note.engine.action.ElementsAction;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.document.PageRenderer;
import com.pelrofen.note.engine.element.CacheLayer;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.element.ElementCreator;
import com.pelrofen.note.engine.element.EraserElement;
import com.pelrofen.note.engine.element.EraserFactory;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.note.engine.element.PenTool;
import com.pelrofen.note.engine.element.ToolManager;
import com.pelrofen.note.engine.element.ViewTransform;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Receives update() calls from the loaded DrawList, but only a view without a parentView registers
 * as its observer in loadDocument.
 */
public class DrawView extends View implements ViewMarker, Observer {
    private static final boolean hasHoneycomb;
    private static final boolean useSoftwareRender;
    protected static Paint paint;
    protected Handler uiHandler;
    protected ToolManager elementCreator;
    protected ActionHistory historyManager;
    private OverScrollEffect leftEdge;
    private OverScrollEffect rightEdge;
    private OverScrollEffect topEdge;
    private OverScrollEffect bottomEdge;

    static {
        // API 11 is the first level where setLayerType exists, so enableHardwareLayer checks this
        // flag before calling it.
        hasHoneycomb = (Build.VERSION.SDK_INT >= 11);
        // On API 12 and 13 the constructor uses a software layer instead of a hardware layer.
        useSoftwareRender = (Build.VERSION.SDK_INT == 12
                || Build.VERSION.SDK_INT == 13);
        // One Paint is shared by every DrawView instance and is used for all bitmap draws in
        // onDraw; bitmap filtering smooths the bitmaps when the matrix scales them.
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /**
     * Used with PaintFlagsDrawFilter(0, DRAW_FLAGS), which clears no flags and adds anti-aliasing
     * and bitmap filtering to every paint drawn through the canvas.
     */
    private static final int DRAW_FLAGS = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
    /**
     * Normal mode: the cache bitmap is painted under transform.matrix, then the base and top
     * bitmaps under baseMatrix, and the eraser cursor is drawn on top.
     */
    private static final int DRAWMODE_TOP_DRAWELEMENT = 1;
    /**
     * Loading mode paints the loading drawable over the page once, then onDraw itself moves to
     * scale or normal mode.
     */
    private static final int DRAWMODE_LOADING = 2;
    /**
     * Scale mode paints every bitmap under transform.matrix; it is used while the view is
     * translated or while a child's blocked load runs.
     */
    private static final int DRAWMODE_SCALE = 3;
    /**
     * Sent to uiHandler 100 ms after ACTION_DOWN when the previous top element was an InkStroke,
     * with the touch point as arg1 and arg2; ACTION_UP removes it if it is still queued.
     */
    private static final int MSG_DRAW_INIT = 0;
    /**
     * Sent to the worker handler after each appended element, but only while vectorStroke is on.
     */
    private static final int MSG_STROKE_SCALE = 99;
    /**
     * Pixels added on every side of a dirty rectangle forwarded to the parent view, so rounding in
     * the mapped rectangle does not leave stale edges.
     */
    private static final int REDRAW_PADDING = 10;
    private GestureDetector.OnGestureListener gestureCallback = new DrawGestureListener(this);
    protected Handler workerHandler;
    protected InkCanvas inkCanvas;
    /**
     * Held while the four bitmaps are drawn, rebuilt, allocated or recycled, so that onDraw never
     * paints a bitmap in the middle of a recycle or cache rebuild.
     */
    ReentrantLock bitmapLock = new ReentrantLock();

    /**
     * The page rectangle (0, 0, pageWidth, pageHeight) mapped into view coordinates; applyMatrix
     * recomputes it, onTouchEvent tests ACTION_DOWN against it, and drawContent clips to it.
     */
    protected RectF pageRect;
    /**
     * Scratch objects reused by constrainMatrix, onDraw and the invalidate overrides to avoid
     * allocating per call; every user overwrites their contents before reading them.
     */
    protected Matrix tempMatrix;
    protected RectF tempRect;
    /**
     * Wraps cacheBitmap and is created in initInkCanvas, so it stays null until bitmaps have been
     * initialized; a child view receives the parent's instance.
     */
    Canvas cacheCanvas;
    /**
     * The stroke currently being drawn or the selected element; redrawCache leaves it out of the
     * cache bitmap when told not to draw it, so it is not painted twice.
     */
    DrawElement topElement;
    /**
     * Holds the page-to-view matrix and a separately tracked scale, which zoomAt multiplies and
     * fitToScreen sets directly.
     */
    protected ViewTransform transform;
    ReadyCallback drawListener;
    ActionCallback viewListener;
    private Rect updateRect;
    private DrawElement selectedElement;
    private float downX;
    private float downY;
    private GestureDetector gestureDetector;
    /**
     * EDIT routes touches to the gesture detector and the pen or eraser path, and VIEW passes them
     * to the elements through dispatchTouch.
     */
    private DrawState editMode;
    private boolean gestureEnabled;
    /**
     * After lockMatrix, every applyMatrix also stores the matrix and scale in the shared
     * MatrixManager instance.
     */
    private boolean matrixLocked;
    private ScaleDetector touchHelper;
    private DisplayMetrics displayMetrics;
    /**
     * vectorAllowed is cleared for good on x86 in initInkCanvas, after which setVectorStroke can
     * no longer turn vectorStroke back on.
     */
    protected boolean vectorStroke = true;
    private boolean vectorAllowed = true;
    /**
     * Stays true until initBitmaps allocates the bitmaps, and recycleBitmaps sets it again; while
     * it is true, reload skips the InkCanvas reset and cache rebuild.
     */
    private boolean bitmapsRecycledFlag;
    protected RectBoundsCallback sizeListener;
    private RectChangeListener layoutListener;
    private boolean touchEnabled;
    /**
     * Read back from InkCanvas after each matrix change; onDraw uses it for the base and top
     * bitmaps in normal mode.
     */
    protected Matrix baseMatrix;
    private int pageWidth;
    private int pageHeight;
    private HandlerThread workerThread;
    private MatrixManager config;
    TriggerListener selectChangeListener; // UNUSED
    /**
     * fitToScreen sets minScale to the fit scale, which is at most 1, and resetZoom zooms back to
     * it.
     */
    protected float minScale;
    protected float maxScale;
    private PageRenderer inkListener;
    /**
     * Decided only on ACTION_DOWN, so a gesture that starts outside the page is ignored until it
     * ends, even if it later moves inside.
     */
    protected boolean touchInPage;
    protected boolean topElementDragging;
    /**
     * Set only while the top element consumes the current event; drawTopElement shows the eraser
     * cursor only when it is true.
     */
    protected boolean topElementTouched;
    float pendingScale;
    int scrollX;
    int scrollY;
    int pendingOffsetX;
    int pendingOffsetY;
    boolean topElementDragged;
    boolean touchPanEnabled;
    private boolean touchZoomEnabled;

    /**
     * When true, the pen or eraser branch of onTouchEvent runs whatever the other guards say, and
     * the event is rewritten to ACTION_UP so the stroke is finished in that pass.
     */
    boolean forceTouch;

    MatrixActionCallback scaleListener;
    private SelectionListener selectListener;
    ProgressCallback touchListener;
    private boolean blockedByEdit;
    ElementTouchListener renderListener;
    /**
     * Set by selectElement; the next onDraw in normal mode rebuilds the cache without the selected
     * element and then clears it.
     */
    private boolean redrawPending;
    private int loadingDrawableRes;
    private Drawable loadingDrawable;
    private boolean bitmapsReady;
    private long lastDrawTime;
    /**
     * While true, onTouchEvent drops every event except ACTION_UP, so per-gesture state can still
     * be reset when the finger lifts.
     */
    private boolean fingerHandleBlockedFlag;
    private long lastTouchTime;
    /**
     * Set on the parent by a child's beginBlockedLoad; while it is true, draw() hands painting to
     * the child's drawPeer and InkCanvas receives no matrix or bounds updates.
     */
    private boolean blockedLoading;
    boolean touchFlag;
    boolean touchReset;
    /**
     * Set while a scale gesture runs or while VIEW mode has pan or zoom enabled; it stops the
     * gesture detector and the stroke path, and ACTION_UP clears it.
     */
    private boolean topElementBlocked;
    boolean selecting;
    boolean peerSelecting;
    InkDownListener gestureListener;
    protected DualCallback touchListenerField;
    /**
     * Null until loadDocument runs, and onDraw, onTouchEvent and fitToScreen return early while it
     * is null.
     */
    protected DrawList elementList;
    protected Bitmap baseBitmap;
    protected Bitmap topBitmap;
    protected Bitmap cacheBitmap;
    protected Bitmap scaleBitmap;
    protected int drawMode;
    protected boolean loadingDocument;
    protected boolean needsReload;
    /**
     * Set by bindPeer: the child holds its parent in parentView and the parent holds the child in
     * childView; setDrawMode, the invalidate overrides and initBitmaps work across this link.
     */
    protected DrawView parentView;
    protected DrawView childView;

    /**
     * Builds all helpers with the view's defaults: EDIT mode, scale range 1 to 5, touch, pan and
     * zoom enabled, and a private worker thread.
     */
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiHandler = new DrawViewHandler(this);
        inkListener = new RendererListener(this);
        gestureEnabled = true;
        minScale = 1.0f;
        maxScale = 5.0f;

        // Must run before any touch arrives, because onTouchEvent calls editMode.equals without a
        // null check.
        setEditMode(DrawState.EDIT);
        setWillNotDraw(false);

        // On API 12 and 13 a software layer is used; on every other level enableHardwareLayer asks
        // for a hardware layer where the API exists.
        if (useSoftwareRender) {
            NoteUtils.logError("DrawView", "use software render when honeycomb3.1");
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            enableHardwareLayer();
        }

        NoteUtils.logInfo("DrawView", "CPU:" + Build.CPU_ABI);

        // Pinch gestures go to ScaleListener; onTouchEvent feeds this detector only while
        // touchEnabled is true.
        touchHelper = new ScaleDetector(getContext(), new ScaleListener(this));
        config = MatrixManager.getInstance();

        tempMatrix = new Matrix();
        transform = new ViewTransform();
        baseMatrix = new Matrix();
        tempRect = new RectF();
        pageRect = new RectF();
        gestureDetector = new GestureDetector(context, gestureCallback);
        touchEnabled = true;
        setTouchPanEnabled(true);
        setTouchZoomEnabled(true);
        markReady();
        // Marks the bitmaps as absent until initBitmaps allocates them, so reload skips the
        // InkCanvas rebuild.
        bitmapsRecycledFlag = true;
        elementCreator = new ToolManager();
        historyManager = new ActionHistory();
        inkCanvas = new InkCanvas();
        displayMetrics = new DisplayMetrics();
        // Display metrics supply the density behind the 12 dp drag threshold in onTouchEvent and
        // are passed to InkCanvas.init.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        leftEdge = new OverScrollEffect(context);
        rightEdge = new OverScrollEffect(context);
        topEdge = new OverScrollEffect(context);
        bottomEdge = new OverScrollEffect(context);
        // The worker thread's looper runs WorkerCallback; bindPeer quits this thread when the view
        // is bound to a peer.
        workerThread = new HandlerThread("DrawView");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), new WorkerCallback(this));
    }

    /**
     * Makes this view the child of peer and switches it to the peer's tool manager, history and
     * worker handler, quitting its own worker thread. Bitmaps, InkCanvas and page size are copied
     * to the child later, by the parent's initBitmaps.
     */
    public void bindPeer(DrawView peer) {
        parentView = peer;
        peer.childView = this;
        elementCreator = peer.elementCreator;
        historyManager = peer.historyManager;
        workerHandler = peer.workerHandler;
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }

    /**
     * Re-renders the whole page after a document load: switches to loading mode, fits the page
     * once if needsReload is set, reapplies the constrained matrix, and, when bitmaps exist,
     * resets InkCanvas, re-uploads the page's cached thumbnails and rebuilds the cache bitmap.
     */
    private void reload() {
        setDrawMode(DRAWMODE_LOADING);
        NoteUtils.logError("DrawView", "reLoad() start");
        // needsReload is set by loadDocument, so only the first reload after a load resets the
        // zoom; later reloads keep the current matrix.
        if (needsReload) {
            fitToScreen();
            needsReload = false;
        }
        constrainMatrix(transform.matrix, true, true);
        applyMatrix(transform.matrix, transform.scale);
        // A parent with a child invalidates only the child; the child's invalidate override then
        // invalidates this view too.
        if (childView == null) {
            postInvalidate();
        } else {
            childView.postInvalidate();
        }
        if (!bitmapsRecycledFlag) {
            inkCanvas.reset();
            inkCanvas.eraseAll();
            CacheLayer cacheCanvas = (CacheLayer)elementList.getNoteCanvas().getCacheLayer();
            if (cacheCanvas != null) {
                inkCanvas.uploadRedrawCache(cacheCanvas.getThumbnail(), cacheCanvas.getCachedCount());
                inkCanvas.uploadScaleCache(cacheCanvas.getThumbnail(),cacheCanvas.getCachedCount());
            }
            boolean redrawInk = true;
            // A selected element stays out of the cache bitmap, because redrawCache excludes
            // topElement when drawTopElement is false.
            boolean drawTopElement = !selecting ? true : false;
            redrawCache(this.cacheCanvas, inkCanvas, redrawInk, drawTopElement, transform);
            // force redraw here
            inkCanvas.forceRedraw();
            inkCanvas.forceRedrawScale();
        }
        NoteUtils.logError("DrawView", "reLoad() finish");
        while (drawMode == DRAWMODE_LOADING && isShown()) {
            postInvalidateDelayed(50L);
        }
        if (childView != null) {
            childView.postInvalidate();
        }
        // The ready callback is posted to the UI thread so it runs after the invalidates posted
        // above.
        if (drawListener != null) {
            uiHandler.post(new ReloadRunnable(this));
        }
    }

    void enableHardwareLayer() {
        if (hasHoneycomb && !useSoftwareRender) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public void setRenderListener(ElementTouchListener listener) {
        this.renderListener = listener;
    }

    /**
     * A view with no parent does the full load: it observes the list, sets the page zoom and
     * InkCanvas DPI, uploads cached thumbnails, reloads and then loads the child. A child only
     * takes the list and registers the renderer.
     */
    public void loadDocument(DrawList document) {
        NoteUtils.logInfo("DrawView", document.toString());
        loadingDocument = true;
        elementList = document;
        if (parentView == null) {
            elementList.addObserver(this);
        }
        // pageWidth and pageHeight come from initBitmaps, so bitmaps must be initialized first or
        // the page rectangle is 0 by 0.
        pageRect.set(0, 0, pageWidth, pageHeight);
        needsReload = true;
        scrollX = 0;
        scrollY = 0;
        downX = 0f;
        downY = 0f;
        if (parentView == null) {
            Page noteCanvas = elementList.getNoteCanvas();
            // Zoom applied is bitmap page width over document page width; for example, a 1200 px
            // page for a document 600 units wide gives 2.0.
            float f = pageWidth;
            float width = noteCanvas.getWidth();
            noteCanvas.setZoomApplied(f / width);
            float dpi = noteCanvas.getNotebook().getDpi();
            float notebookScale = noteCanvas.getNotebookScale();
            inkCanvas.setDpi(dpi, dpi, notebookScale);
            CacheLayer cacheCanvas = (CacheLayer) elementList.getNoteCanvas().getCacheLayer();
            if (cacheCanvas != null) {
                inkCanvas.uploadRedrawCache(cacheCanvas.getThumbnail(), cacheCanvas.getCachedCount());
                inkCanvas.uploadScaleCache(cacheCanvas.getThumbnail(), cacheCanvas.getCachedCount());
            }
            // The child's loadDocument sees parentView set, so it skips this block and reload runs
            // only once per pair.
            reload();
            if (childView != null) {
                childView.loadDocument(document);
            }
            // Runs after reload and returns early when the document's setting equals the current
            // one or vector strokes are disallowed.
            setVectorStroke(noteCanvas.isVectorStroke());
        }
        elementList.getNoteCanvas().setRenderer(inkListener);
        loadingDocument = false;
    }

    /**
     * Forces new bitmaps at the given size, then posts ResizeRunnable to the UI thread.
     */
    public void resizeBitmaps(int width, int height) {
        initBitmaps(true, width, height);
        uiHandler.post(new ResizeRunnable(this));
    }

    /**
     * Nonpositive sizes return at once and leave every bitmap unchanged. With forceNew, live
     * bitmaps are recycled first; any bitmap that is null or recycled is then created as ARGB_8888
     * at width by height, for example 1000 by 1400 pixels is 5.6 MB each, four times over.
     */
    public void initBitmaps(boolean forceNew, int width, int height) {
        NoteUtils.logError("DrawView", "initBitmap() width:" + width + " height:" + height);

        if (width <= 0 || height <= 0) {
            return;
        }
        bitmapLock.lock();

        try {
            if (forceNew) {
                if (baseBitmap != null && !baseBitmap.isRecycled()) {
                    baseBitmap.recycle();
                }
                if (topBitmap != null && !topBitmap.isRecycled()) {
                    topBitmap.recycle();
                }
                if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                    cacheBitmap.recycle();
                }
                if (scaleBitmap != null && !scaleBitmap.isRecycled()) {
                    scaleBitmap.recycle();
                }
            }

            NoteUtils.logError("DrawView", "isCm17:" + DeviceUtils.isCyanogenMod());

            if (baseBitmap == null || baseBitmap.isRecycled()) {
                baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            if (topBitmap == null || topBitmap.isRecycled()) {
                topBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            if (cacheBitmap == null || cacheBitmap.isRecycled()) {
                cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            if (scaleBitmap == null || scaleBitmap.isRecycled()) {
                scaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            bitmapsRecycledFlag = false;

            // An early return here skips the page size, the InkCanvas setup, the copy to the child
            // and bitmapsReady, though the finally block still releases the lock.
            if (width <= 0 || height <= 0 || baseBitmap == null || baseBitmap.isRecycled() ||
                    topBitmap == null || topBitmap.isRecycled() ||
                    cacheBitmap == null || cacheBitmap.isRecycled()) {
                return;
            }

            // pageWidth and pageHeight are set only after all bitmaps exist, and every page
            // rectangle, fit scale and zoom computation reads them.
            pageWidth = width;
            pageHeight = height;
            initInkCanvas();
        } finally {
            bitmapLock.unlock();
        }

        // The child receives the same bitmap, canvas and InkCanvas objects, so both views paint
        // the same pixels.
        if (childView != null) {
            childView.baseBitmap = baseBitmap;
            childView.topBitmap = topBitmap;
            childView.cacheBitmap = cacheBitmap;
            childView.scaleBitmap = scaleBitmap;
            childView.inkCanvas = inkCanvas;
            ((DrawView)childView).cacheCanvas = cacheCanvas;
            ((DrawView)childView).pageWidth = pageWidth;
            ((DrawView)childView).pageHeight = pageHeight;
            childView.vectorStroke = vectorStroke;
        }
        bitmapsReady = true;
    }

    /**
     * Binds InkCanvas to the freshly allocated bitmaps and reads its initial matrices back into
     * transform.matrix and baseMatrix, so the view's transform starts from the InkCanvas state.
     */
    private void initInkCanvas() {
        // On x86, vector strokes are turned off and vectorAllowed keeps setVectorStroke from
        // turning them back on.
        if ("x86".equals(Build.CPU_ABI)) {
            vectorAllowed = false;
            vectorStroke = false;
        }
        // The old canvas state is recycled before init because it may still refer to bitmaps
        // recycled by initBitmaps.
        inkCanvas.recycleCanvas();
        inkCanvas.init(baseBitmap, topBitmap, scaleBitmap, displayMetrics);
        inkCanvas.enableVectorStroke(vectorStroke);
        // Uses the measured size, which is 0 by 0 if this runs before the first measure;
        // onSizeChanged sets the bounds again later.
        inkCanvas.setBounds(getMeasuredWidth(), getMeasuredHeight());
        inkCanvas.getMatrix(transform.matrix);
        inkCanvas.getBaseMatrix(baseMatrix);

        // A new Canvas is needed for each new cacheBitmap; the draw filter adds anti-aliasing and
        // filtering to everything drawn into the cache.
        cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, DRAW_FLAGS));
    }


    /**
     * Does nothing when vector strokes are disallowed or the value is unchanged. baseMatrix is
     * read again because onDraw paints the base and top bitmaps with it.
     */
    void setVectorStroke(boolean enabled) {
        if (!vectorAllowed || vectorStroke == enabled) return;
        vectorStroke = enabled;
        inkCanvas.enableVectorStroke(enabled);
        inkCanvas.getBaseMatrix(baseMatrix);
        if (childView != null) {
            childView.vectorStroke = enabled;
        }
    }

    public void lockMatrix() {
        matrixLocked = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reports the new position as left, top, width and height to the layout listener on every
     * layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutListener != null) {
            layoutListener.onRectChanged(left, top, right - left, bottom - top);
        }
    }

    public void markReady() {
        bitmapsReady = true;
    }

    /**
     * InkCanvas bounds are updated only once it is initialized and no blocked load is running;
     * fitToScreen then recomputes minScale for the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (inkCanvas.isInited() && !blockedLoading)
            inkCanvas.setBounds(w, h);
        fitToScreen();
        if (sizeListener != null) {
            sizeListener.onBoundsChange(new Rect(0, 0, w, h));
        }
    }

    public void setScaleListener(MatrixActionCallback scaleListener) {
        this.scaleListener = scaleListener;
    }

    public void setTouchListener(ProgressCallback touchListener) {
        this.touchListener = touchListener;
    }

    public void setSelectListener(SelectionListener selectListener) {
        this.selectListener = selectListener;
    }

    public float getScale() {
        return transform.scale;
    }

    public ViewTransform getTransform() {
        return transform;
    }

    /**
     * Stores the given Matrix object itself in the transform; callers pass transform.matrix after
     * editing it in place. For a 1000 by 1400 page at scale 0.5 shifted by (100, 0), pageRect
     * becomes (100, 0, 600, 700).
     */
    protected void applyMatrix(Matrix matrix, float scale) {
        transform.matrix = matrix;
        transform.scale = scale;
        pageRect.set(0, 0, pageWidth, pageHeight);
        matrix.mapRect(pageRect);
        if (matrixLocked) {
            config.setMatrix(matrix);
            config.setScaleValue(scale);
        }
        // InkCanvas follows the matrix only while the view is visible and no blocked load is
        // running; baseMatrix is read back right after.
        if (!blockedLoading && getVisibility() == VISIBLE) {
            inkCanvas.setMatrix(matrix);
            inkCanvas.getBaseMatrix(baseMatrix);
        }
        uiHandler.post(new MatrixRunnable(this));
    }

    /**
     * Scans from the last, topmost element down to the first index after the background elements
     * and returns the first resizable element under (x, y); returns null when none match.
     */
    public DrawElement findElementAt(int x, int y) {
        DrawElement hitElement = null;
        for (int i = elementList.getCount() - 1; i >= elementList.getBgCount(); i--) {
            DrawElement element = elementList.getElement(i);
            if (element.hitTest(x, y, transform) && element.isResizable()) {
                hitElement = elementList.getElement(i);
                break;
            }
        }
        return hitElement;
    }

    /**
     * Same top-down scan as findElementAt, but only elements that are instances of type are
     * considered.
     */
    public DrawElement findElementOfType(int x, int y, Class<?> type) {
        DrawElement hitElement = null;
        for (int i = elementList.getCount() - 1; i >= elementList.getBgCount(); i--) {
            DrawElement element = elementList.getElement(i);
            if (type.isInstance(element) && element.hitTest(x, y,
                    transform) && element.isResizable()) {
                hitElement = elementList.getElement(i);
                break;
            }
        }
        return hitElement;
    }

    /**
     * Offers the event to non-background elements from the topmost down and stops at the first one
     * that consumes it.
     */
    public boolean dispatchTouch(MotionEvent event, ViewTransform config) {
        boolean touchHandled = false;
        for (int i = elementList.getCount() - 1; i >= elementList.getBgCount(); i--) {
            if (!elementList.getElement(i).isBackground() &&
                    elementList.getElement(i).onTouch2(event, inkCanvas, config)) {
                touchHandled = true;
                break;
            }
        }
        return touchHandled;
    }

    /**
     * onDraw clears loadingDrawable after painting it once, so it has to be set again before each
     * load.
     */
    public void setLoadingDrawable(Drawable drawable) {
        loadingDrawable = drawable;
        if (childView != null) {
            childView.loadingDrawable = drawable;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
    }

    /**
     * Clips to the page rectangle mapped through transform.matrix, so nothing is painted outside
     * the page even when the bitmaps are larger.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (elementList == null) {
            return;
        }
        lastDrawTime = System.currentTimeMillis();
        long startDrawTime = System.currentTimeMillis();
        canvas.save();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, DRAW_FLAGS));
        tempRect.set(0, 0, pageWidth, pageHeight);
        transform.matrix.mapRect(tempRect);
        canvas.clipRect(tempRect);
        if (getBackground() != null) {
            getBackground().draw(canvas);
        }
        switch (drawMode) {
            case DRAWMODE_TOP_DRAWELEMENT:
                NoteUtils.logInfo("DrawView",
                            "onDraw() DrawMode: TOP_DRAWELEMENT elementCount:"
                            + elementList.getCount());
                long bitmapDrawStartTime = System.currentTimeMillis();
                bitmapLock.lock();
                try {
                    // A selected element is removed from the cache here, on the UI thread under
                    // the lock, instead of inside selectElement.
                    if (isSelecting() && redrawPending) {
                        redrawCache(cacheCanvas, inkCanvas, false, false, transform);
                        redrawPending = false;
                    }
                    // The cache bitmap is in page coordinates, so it uses transform.matrix; the
                    // InkCanvas bitmaps use baseMatrix.
                    canvas.drawBitmap(cacheBitmap, this.transform.matrix, paint);
                    canvas.drawBitmap(baseBitmap, baseMatrix, paint);
                    canvas.drawBitmap(topBitmap, baseMatrix, paint);
                } finally {
                    bitmapLock.unlock();
                }
                break;
            case DRAWMODE_LOADING:
                NoteUtils.logInfo("DrawView", "onDraw() DrawMode: DRAWMODE_LOADING");
                try {
                    Drawable loadingDrawable = null;
                    if (this.loadingDrawable != null) {
                        loadingDrawable = this.loadingDrawable;
                    } else {
                        // getDrawable throws for an unknown resource id; the catch below lets
                        // onDraw go on and still leave loading mode.
                        loadingDrawable = getResources().getDrawable(loadingDrawableRes);
                    }
                    if (loadingDrawable != null) {
                        synchronized(loadingDrawable) {
                            // The loading drawable covers the page rectangle as mapped in tempRect
                            // above.
                            loadingDrawable.setBounds((int) tempRect.left,
                                    (int) tempRect.top, (int) tempRect.right,
                                    (int) tempRect.bottom);
                            loadingDrawable.draw(canvas);
                        }
                    }
                    this.loadingDrawable = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Loading mode lasts one frame; it then moves to scale mode during a blocked load,
                // otherwise to normal mode.
                if (blockedLoading) {
                    drawMode = DRAWMODE_SCALE;
                } else {
                    drawMode = DRAWMODE_TOP_DRAWELEMENT;
                }
                break;
            case DRAWMODE_SCALE:
                NoteUtils.logInfo("DrawView", "onDraw() DrawMode: DRAWMODE_SCALE");
                bitmapLock.lock();
                try {
                    canvas.drawBitmap(cacheBitmap, this.transform.matrix, paint);
                    // With vector strokes, scaleBitmap replaces the base and top bitmaps while the
                    // matrix changes.
                    if (vectorStroke) {
                        canvas.drawBitmap(scaleBitmap, this.transform.matrix, paint);
                    } else {
                        canvas.drawBitmap(baseBitmap, this.transform.matrix, paint);
                        canvas.drawBitmap(topBitmap, this.transform.matrix, paint);
                    }
                } finally {
                    bitmapLock.unlock();
                }
                break;
            default:
                break;
        }
        canvas.restore();
    }

    /**
     * super.draw runs onDraw first; then either the child's drawPeer (during a blocked load) or
     * drawContent paints on top, and the edge effects come last so they sit above everything.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (blockedLoading && childView != null) {
            childView.drawPeer(canvas);
        } else {
            drawContent(canvas);
        }
        drawOverlay(canvas);
    }

    /**
     * Edge glows are shown only when zoomed in past 1.2. Each effect draws along its own top edge,
     * so the canvas is rotated to move that edge onto the view's left, right or bottom side, with
     * width and height swapped for the side edges.
     */
    protected void drawOverlay(Canvas canvas) {
        boolean needsInvalidate = false;
        if (leftEdge != null && transform.scale > 1.2f) {
            int width = getWidth();
            int height = getHeight();
            int useWidth = width / 2;
            int useHeight = height / 2;

            if (!leftEdge.isFinished()) {
                final int restoreCount = canvas.save();
                // Rotating by 270 and shifting by -height puts the effect's top edge on the view's
                // left side.
                canvas.rotate(270);
                canvas.translate(-height, 0);
                leftEdge.setSize(height, width);
                needsInvalidate |= leftEdge.draw(canvas);
                canvas.restoreToCount(restoreCount);
            }
            if (!rightEdge.isFinished()) {
                final int restoreCount = canvas.save();
                canvas.rotate(90);
                canvas.translate(0, -width);
                rightEdge.setSize(height, width);
                needsInvalidate |= rightEdge.draw(canvas);
                canvas.restoreToCount(restoreCount);
            }
            if (!topEdge.isFinished()) {
                topEdge.setSize(width, height);
                needsInvalidate |= topEdge.draw(canvas);
            }
            if (!bottomEdge.isFinished()) {
                final int restoreCount = canvas.save();
                canvas.rotate(180, useWidth, useHeight);
                bottomEdge.setSize(width, height);
                needsInvalidate |= bottomEdge.draw(canvas);
                canvas.restoreToCount(restoreCount);
            }
        }
        // Keeps asking for animation frames while any effect reports that it still has frames to
        // draw.
        if (needsInvalidate) {
            postInvalidateOnAnimation();
        }
    }

    // Ran on child/peer view
    protected void drawPeer(Canvas canvas) {
    }

    /**
     * Clips to the current page rectangle so the eraser cursor never draws off the page.
     */
    protected void drawContent(Canvas canvas) {
        canvas.save();
        canvas.clipRect(pageRect);
        drawTopElement(canvas);
        canvas.restore();
    }

    /**
     * Draws only the eraser cursor, and only in normal mode while the eraser is being touched and
     * no scale gesture blocks it.
     */
    private void drawTopElement(Canvas canvas) {
        if (drawMode == DRAWMODE_TOP_DRAWELEMENT) {
            if (topElement != null) {
                if (topElement instanceof EraserElement) {
                    if (topElementTouched && !topElementBlocked) {
                        EraserElement eraser = (EraserElement) topElement;
                        eraser.drawCursor(canvas, null, transform.scale);
                    }
                }
            }
        }
    }

    public void setEditMode(DrawState mode) {
        editMode = mode;
    }

    /**
     * Sets the flag on this view and its child, so both drop non-UP events.
     */
    public void blockTouch() {
        NoteUtils.logInfo("DrawView", "blockTouchEvent()");
        fingerHandleBlockedFlag = true;
        if (childView != null) {
            childView.fingerHandleBlockedFlag = true;
        }
    }

    /**
     * Acts on the parent only, so it has no effect on a view without one; the parent stops panning
     * and paints in scale mode.
     */
    public void beginBlockedLoad() {
        if (parentView != null) {
            parentView.blockedLoading = true;
            parentView.setTouchPanEnabled(false);
            parentView.drawMode = DRAWMODE_SCALE;
        }
    }

    /**
     * Lets the parent pan again; drawMode is left as it is.
     */
    public void endBlockedLoad() {
        if (parentView != null) {
            parentView.blockedLoading = false;
            parentView.setTouchPanEnabled(true);
        }
    }

    public boolean isBlocked() {
        return blockedLoading;
    }

    public void unblockTouch() {
        NoteUtils.logInfo("DrawView", "unBlockTouchEvent()");
        fingerHandleBlockedFlag = false;
        if (childView != null) {
            childView.fingerHandleBlockedFlag = false;
        }
    }

    /**
     * Clears the cache bitmap and redraws the element list into it under the lock. drawInk chooses
     * drawExcept over drawNonErasers, and drawTopElement false leaves the current topElement out;
     * null is passed when it should be drawn too.
     */
    final void redrawCache(Canvas cacheCanvas, InkCanvas inkCanvas,
           boolean drawInk, boolean drawTopElement, ViewTransform config) {
        NoteUtils.logError("DrawView", "creatCacheBitmap() redrawInk:" + drawInk
                + ",drawTopElement:" + drawTopElement);
        bitmapLock.lock();
        try {
            cacheBitmap.eraseColor(Color.TRANSPARENT);
            DrawElement topElement = drawTopElement ? null : this.topElement;
            if (drawInk) {
                elementList.drawExcept(cacheCanvas, inkCanvas, config, topElement);
            } else {
                elementList.drawNonErasers(cacheCanvas, inkCanvas, config, topElement);
            }
        } finally {
            bitmapLock.unlock();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        lastTouchTime = System.currentTimeMillis();
        float x = event.getX(), y = event.getY();
        boolean isUp = event.getAction() == MotionEvent.ACTION_UP;
        // With no document there is nothing to draw into; a blocked view still handles ACTION_UP
        // so the reset block at the end runs.
        if (elementList == null || (fingerHandleBlockedFlag && !isUp)) {
            return handled;
        }
        // determine if user started touch event in pageRect
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchInPage = pageRect.contains(x, y);
        }
        if (!touchInPage) {
            NoteUtils.logInfo("DrawView", "touch outside page rect");
        } else {
            // Cleared on every event and set again only when the top element consumes this one.
            topElementTouched = false;
            if (touchEnabled) {
                touchHelper.onEvent(event);
            }
            // Once a scale gesture starts, drawing stays blocked until ACTION_UP, unless a stroke
            // is already being dragged.
            if (touchHelper.isInProgress()) {
                topElementBlocked = true;
            } else if (topElementDragging) {
                topElementBlocked = false;
            }

            if (editMode.equals(DrawState.EDIT)) {
                if (!topElementBlocked) {
                    // When the gesture detector consumes the event, the method returns here, so
                    // stroke handling and the ACTION_UP reset below are skipped for that event.
                    if (gestureEnabled && gestureDetector.onTouchEvent(event)) {
                        return true;
                    }
                } else {
                    // cancel the gesture detector while drawing is blocked
                    MotionEvent cancelEvent = MotionEvent.obtainNoHistory(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    gestureDetector.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
            }
            // In VIEW mode elements get the events; with pan or zoom enabled, the block flag is
            // also raised so the stroke path stays off.
            if (editMode.equals(DrawState.VIEW)) {
                if (touchPanEnabled || touchZoomEnabled) {
                    topElementBlocked = true;
                }
                dispatchTouch(event, transform);
            } else if (editMode.equals(DrawState.EDIT) && !blockedLoading && !topElementBlocked
                    && !selecting && !blockedByEdit || forceTouch) {
                ElementCreator creator = elementCreator.getCurrentFactory();
                // Only pen and eraser tools draw from touch here; other tools create elements
                // through drawNewElementAndSelect2.
                if ((creator instanceof PenTool) || (creator instanceof EraserFactory)) {
                    if (forceTouch) {
                        event.setAction(MotionEvent.ACTION_UP);
                    }
                    boolean isPenEvent = DeviceUtils.isPenEvent(event);
                    // Both flags come from topElement before this event, so on ACTION_DOWN they
                    // describe the element left from the previous gesture.
                    boolean drawAllowed = topElement != null;
                    boolean topElementInit = drawAllowed && topElement instanceof InkStroke;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Each ACTION_DOWN creates a new element from the current tool and records
                        // the start point for the drag threshold.
                        topElement = creator.create(elementList);
                        drawAllowed = true;
                        downX = x;
                        downY = y;
                        if (topElementInit) {
                            Message message = Message.obtain(uiHandler,
                                    MSG_DRAW_INIT, (int) x, (int) y);
                            uiHandler.sendMessageDelayed(message, 100L);
                        }
                    } else if (topElementInit && (topElement instanceof EraserElement
                            || MotionEvent.ACTION_UP == event.getAction())) {
                        ((InkStroke) topElement).startDrawing();
                    }
                    if (drawAllowed && topElement.onTouch2(event, inkCanvas, transform)) {
                        // Finger input must move more than 12 dp before drawing starts, while pen
                        // input starts at once. At density 2.0 the threshold is 24 px, so a move
                        // of (15, 20) with distance 25 starts the stroke.
                        if (topElementInit && ((InkStroke) topElement).initDefaults()) {
                            if (!topElementDragging
                                    && MotionEvent.ACTION_MOVE == event.getAction()
                                    && (isPenEvent || Math.hypot(x - downX, y - downY)
                                    > (12 * displayMetrics.density))) {
                                ((InkStroke) topElement).startDrawing();
                                topElementDragging = true;
                                topElementDragged = true;
                            }
                        }
                        // Allocated once and reused; it holds the element's bounds for a partial
                        // invalidate, which the override forwards to the parent.
                        if (updateRect == null) {
                            updateRect = new Rect();
                        }
                        updateRect.set(topElement.getBounds());
                        NoteUtils.logInfo("DrawView", "TopDrawElement updateRect move:"
                                + updateRect.toShortString());
                        topElementTouched = true;
                        invalidate(updateRect);
                    }
                    // On ACTION_UP the pending MSG_DRAW_INIT is cancelled, and the element is
                    // added to the list, recorded as one undoable action and passed to
                    // onElementAppended before a full redraw.
                    if (drawAllowed && isUp) {
                        uiHandler.removeMessages(MSG_DRAW_INIT);
                        NoteUtils.logInfo("DrawView", "onTouchEvent() appendDrawElement");
                        elementList.addElement(topElement, false);
                        // record the stroke in the history
                        CompositeAction action = new CompositeAction(topElement);
                        historyManager.putAction(action);
                        onElementAppended(topElement, action);
                        invalidate();
                        NoteUtils.logInfo("DrawView", "TopDrawElement updateRect up:"
                                + updateRect.toShortString());
                    }
                }
            }
            // Runs for every ACTION_UP that reaches this point, whether or not a stroke was drawn,
            // so the next gesture starts with clean flags.
            if (isUp) {
                topElementBlocked = false;
                topElementDragging = false;
                forceTouch = false;
                topElementDragged = false;
                touchReset = false;
                touchInPage = false;

                tempMatrix.reset();
            }
            // Any event of a gesture that began inside the page is reported as handled.
            handled = true;
        }
        return handled;
    }

    /**
     * Hook called after each stroke is appended; here it only asks the worker to rescale when
     * vector strokes are on.
     */
    protected void onElementAppended(DrawElement element, CompositeAction action) {
        if (vectorStroke) {
            workerHandler.sendEmptyMessage(MSG_STROKE_SCALE);
        }
    }

    /**
     * Runs only when there are elements above the backgrounds. The extracted elements go into one
     * undoable action, InkCanvas is cleared, and the cache is rebuilt from what is left.
     */
    public void clearAllElements() {
        if (elementList.getCount() > elementList.getBgCount()) {
            DrawList list = elementList;
            ElementsAction action = new ElementsAction(list,
                    list.extractElements(true, false));
            inkCanvas.clear();
            redrawCache(cacheCanvas, inkCanvas, false, true, transform);
            historyManager.putAction(action);
            refresh();
        }
    }

    /**
     * When the element changes or nothing is selected yet: resets zoom, hides and unselects the
     * previous element and commits its history, then shows the new one and starts recording. In
     * every case it becomes the selected top element on this view and the child, the cache rebuild
     * is flagged and pinch zoom is turned off.
     */
    public void selectElement(DrawElement element) {
        NoteUtils.logError("DrawView", "select() element:" + element
                + " mSelectDrawElement:" + selectedElement);
        if (selectedElement != element || !selecting) {
            boolean isDifferent = selectedElement != element;
            NoteUtils.logInfo("DrawView", "select() mTopDrawElement != element:" + isDifferent
                    + " mSelecting:" + selecting + " mOnSelectedChangeListener:" + selectListener);
            resetZoom();
            if (selectedElement != null) {
                if (selectListener != null) {
                    selectListener.onVisibilityChanged(false, selectedElement);
                }
                selectedElement.setSelected(false);
                selectedElement.commitHistory(historyManager);
            }
            if (selectListener != null) {
                NoteUtils.logInfo("DrawView", "select() onChange");
                selectListener.onVisibilityChanged(true, element);
            }
            element.startRecording();

        }
        element.setSelected(true);
        topElement = element;
        selectedElement = element;
        selecting = true;

        if (childView != null) {
            childView.selecting = true;
            childView.topElement = topElement;
        }

        // The cache is rebuilt without the selected element on the next normal-mode onDraw, under
        // the bitmap lock.
        redrawPending = true;

        touchEnabled = false;

        refresh();
    }

    public void deselect2() {
        deselectElement(true);
    }

    /**
     * applyChanges decides whether the element's recorded changes are committed to history.
     * Selection is cleared on both peers, pinch zoom returns, and the cache is rebuilt with every
     * element because topElement is now null.
     */
    public void deselectElement(boolean applyChanges) {
        NoteUtils.logError("DrawView", "DrawView deselect()");
        if (topElement != null) {
            if (selecting && selectListener != null) {
                NoteUtils.logInfo("DrawView", "deselect() onChange()");
                selectListener.onVisibilityChanged(false, topElement);
                selectListener.onHide();
            }
            topElement.setSelected(false);
            if (applyChanges) {
                topElement.commitHistory(historyManager);
            }
        }
        selecting = false;
        topElement = null;

        if (childView != null) {
            childView.selecting = false;
            childView.topElement = null;
        }

        touchEnabled = true;

        redrawCache(cacheCanvas, inkCanvas, false, true, transform);
        selectedElement = null;
        refresh();
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Moves the matrix so the mapped page is centered on any axis where it is smaller than the
     * view, or pulled back when it leaves a gap at an edge, and returns the shift applied.
     * allowZoom gates the vertical pass and allowScroll the horizontal one; with no document the
     * matrix is unchanged and (0, 0) is returned.
     */
    protected PointF constrainMatrix(Matrix matrix, boolean allowScroll, boolean allowZoom) {
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        if (elementList != null) {
            tempRect.set(0, 0, pageWidth, pageHeight);
            matrix.mapRect(tempRect);
            float height = tempRect.height();
            float width = tempRect.width();
            int viewHeight;
            int viewWidth;
            if (allowZoom) {
                viewHeight = getHeight();
                if (height < viewHeight) {
                    // Example: a page mapped 700 px high with its top at 50 in a 1000 px view
                    // shifts by (1000 - 700) / 2 - 50 = 100, so its top ends at 150.
                    offsetY = (viewHeight - height) / 2 - tempRect.top;
                } else if (tempRect.top > 0) {
                    offsetY = 0 - tempRect.top;
                    // Edge effects are fed the shift as a fraction of the view height and released
                    // at once, so they play as a short glow.
                    topEdge.onPull(offsetY / (float)viewHeight);
                    if(!topEdge.isFinished()) topEdge.onRelease();
                } else if (tempRect.bottom < viewHeight) {
                    offsetY = getHeight() - tempRect.bottom;
                    bottomEdge.onPull(offsetY / (float)viewHeight);
                    if(!bottomEdge.isFinished()) bottomEdge.onRelease();
                }
            }
            if (allowScroll) {
                viewWidth = getWidth();
                if (width < viewWidth) {
                    offsetX = (viewWidth - width) / 2 - tempRect.left;
                } else if (tempRect.left > 0) {
                    offsetX = 0 - tempRect.left;
                    leftEdge.onPull(offsetX / (float)viewWidth);
                    if(!leftEdge.isFinished()) leftEdge.onRelease();
                } else if (tempRect.right < viewWidth) {
                    offsetX = viewWidth - tempRect.right;
                    rightEdge.onPull(offsetX / (float)viewWidth);
                    if(!rightEdge.isFinished()) rightEdge.onRelease();
                }
            }
            matrix.postTranslate(offsetX, offsetY);
        }
        return new PointF(offsetX, offsetY);
    }

    public DrawElement getSelectedElement() {
        return selectedElement;
    }

    public void setTouchHandler(DualCallback touchHandler) {
        this.touchListenerField = touchHandler;
    }

    /**
     * Called when the observed draw list changes; redraws the view.
     */
    @Override
    public void update(Observable observable, Object arg) {
        NoteUtils.logInfo("DrawView", "DrawView update() observable:" + observable);
        // A null arg rebuilds the cache and then undoes or redoes on InkCanvas depending on
        // whether any non-background element is left. An InkStroke arg redoes or undoes only that
        // stroke without a cache rebuild, and any other arg rebuilds the cache. The scale cache is
        // refreshed when a visible child uses vector strokes.
        if (arg == null) {
            redrawCache(cacheCanvas, inkCanvas, false, true, transform);
            DrawList drawList = (DrawList) observable;
            if (drawList.getCount() > drawList.getBgCount()) {
                inkCanvas.undo();
            } else {
                inkCanvas.redo();
            }
            if (childView != null && childView.isShown() && vectorStroke) {
                inkCanvas.forceRedrawScale();
            }
        } else {
            if (arg instanceof InkStroke) {
                InkStroke stroke = (InkStroke) arg;
                if (stroke.isAdded()) {
                    inkCanvas.redo();
                } else {
                    inkCanvas.undo();
                }
                if (childView != null && childView.isShown() && vectorStroke) {
                    inkCanvas.forceRedrawScale();
                }
            } else {
                redrawCache(cacheCanvas, inkCanvas, false, true, transform);
            }
        }
        refresh();
    }

    public void onLoaded() {
    }

    /**
     * Rebuilds the cache from non-eraser elements only, including the top element, then repaints.
     */
    public void forceRedrawWithoutInk() {
        NoteUtils.logInfo("DrawView", "DrawView forceRedrawExceptInk()");
        redrawCache(cacheCanvas, inkCanvas, false, true, transform);
        refresh();
    }

    /**
     * Translates in view pixels and then constrains, so the page cannot move past the view edges.
     */
    public void pan(float offsetX, float offsetY) {
        transform.matrix.postTranslate(offsetX, offsetY);
        constrainMatrix(transform.matrix, true, true);
        applyMatrix(transform.matrix, transform.scale);
    }

    /**
     * Every mode pans first. Mode 0 also switches to scale drawing and moves InkCanvas directly;
     * mode 2 notifies the touch handler and moves InkCanvas on the worker thread; other modes only
     * pan.
     */
    public void translateByMode(int mode, float x, float y) {
        pan(x, y);
        if (mode == 0) {
            drawMode = DRAWMODE_SCALE;
            topElementDragged = true;
            inkCanvas.translate(mode, x, y);
        } else if (mode == 2) {
            if (touchListenerField != null) {
                touchListenerField.onPrimary();
            }
            workerHandler.post(new TranslateRunnable(this, mode, x, y));
        }
    }

    /**
     * Scales about (x, y) in view pixels and multiplies the tracked scale, so 1.0 with factor 1.5
     * gives 1.5, then constrains and applies.
     */
    public void zoomAt(float x, float y, float factor) {
        transform.matrix.postScale(factor, factor, x, y);
        transform.scale *= factor;
        constrainMatrix(transform.matrix, true, true);
        applyMatrix(transform.matrix, transform.scale);
    }

    /**
     * Fits the page inside the view but never enlarges it. For a 800 by 1200 view and a 1000 by
     * 1400 page, the ratios 0.8 and 0.857 give 0.8, which becomes minScale; constrainMatrix then
     * centers the page.
     */
    public void fitToScreen() {
        if (elementList == null) {
            return;
        }
        int centerX = pageWidth / 2;
        int centerY = pageHeight / 2;
        float scale = Math.min(1.0f, getFitScale());
        transform.matrix.reset();
        transform.matrix.setScale(scale, scale, centerX, centerY);
        minScale = scale;
        constrainMatrix(transform.matrix, true, true);
        applyMatrix(transform.matrix, scale);
    }

    /**
     * factor is minScale over the current scale, for example 0.8 / 2.0 = 0.4, so zoomAt brings the
     * tracked scale back to minScale about the top center of the view.
     */
    public void resetZoom() {
        float factor = minScale / transform.scale;
        zoomAt(getMeasuredWidth() / 2, 0.0f, factor);
        if (scaleListener != null) {
            scaleListener.onFinish();
        }
    }

    /**
     * The smaller of the two view-to-page ratios, so the whole page fits. If the page size is
     * still 0 and the view has a size, both float ratios are infinite and fitToScreen falls back
     * to 1.
     */
    private float getFitScale() {
        float heightRatio = (float) getHeight() / pageHeight;
        float widthRatio = (float) getWidth() / pageWidth;
        NoteUtils.logInfo("DrawView",
                "getFitScreeScaleValue() width:" + getWidth() + " height:" + getHeight());
        return Math.min(widthRatio, heightRatio);
    }

    /**
     * Creates an element from the current tool, appends it, records it as one undoable action and
     * selects it; if the tool returns null, topElement is left null and nothing else happens.
     */
    public void drawNewElementAndSelect2() {
        topElement = elementCreator.getCurrentFactory().create(elementList);
        if (topElement != null) {
            DrawElement mTopDrawElement = topElement;
            elementList.addElement(mTopDrawElement, false);
            DrawElement mTopDrawElement2 = topElement;
            historyManager.putAction(new CompositeAction(mTopDrawElement2));
            selectElement(topElement);
            NoteUtils
                    .logInfo("DrawView", "drawNewElementAndSelect() mTopDrawElement:" + topElement);
            NoteUtils.logInfo("DrawView",
                    "drawNewElementAndSelect() count:" + elementList.getCount() + " drawlist:"
                            + elementList);
        }
    }

    /**
     * Maps the view's drawing rectangle back through the inverse matrix, giving the part of the
     * page currently visible, in page coordinates.
     */
    public RectF getVisibleRect() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        RectF rectF = new RectF(rect);
        NoteUtils.invertMatrix(transform.matrix).mapRect(rectF);
        return rectF;
    }

    /**
     * Returns a copy, so callers cannot change the view's own pageRect.
     */
    public RectF getPageRect() {
        RectF result = new RectF();
        result.set(pageRect);
        return result;
    }

    /**
     * The flag is set before taking the lock, so a reload that starts now skips the InkCanvas
     * rebuild. The InkCanvas state is recycled before the bitmaps it draws into.
     */
    public void recycleBitmaps(boolean flag) {
        NoteUtils.logError("DrawView", "recycleBitmap");
        bitmapsRecycledFlag = true;
        try {
            bitmapLock.lock();
            inkCanvas.recycleCanvas();
            loadingDrawable = null;
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                baseBitmap.recycle();
            }
            if (topBitmap != null && !topBitmap.isRecycled()) {
                topBitmap.recycle();
            }
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                cacheBitmap.recycle();
            }
            if (scaleBitmap != null && !scaleBitmap.isRecycled()) {
                scaleBitmap.recycle();
            }
        } finally {
            bitmapLock.unlock();
        }
        System.gc();
    }

    /**
     * Writes the fields of the peers directly instead of calling their setDrawMode, so the mode is
     * mirrored without recursing back.
     */
    void setDrawMode(int mode) {
        drawMode = mode;
        if (parentView != null) {
            parentView.drawMode = mode;
        }
        if (childView != null) {
            childView.drawMode = mode;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A parent with a child invalidates the child, and the child's invalidate override then
     * invalidates this parent too, so both repaint.
     */
    public void refresh() {
        if (childView != null) {
            childView.invalidate();
        } else {
            invalidate();
        }
    }

    /**
     * Safe to call off the UI thread; when a child exists only the child is posted, because
     * postInvalidate does not forward to the parent.
     */
    public void postRefresh() {
        if (childView == null) {
            postInvalidate();
        } else {
            childView.postInvalidate();
        }
    }

    /**
     * Every full invalidate in a child also repaints its parent.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    /**
     * Forwards a child's dirty rectangle to the parent by mapping it back to page coordinates and
     * then into the parent's view. For example, a child at scale 2 and a parent at scale 0.5 turn
     * (200, 200, 400, 400) into page (100, 100, 200, 200), then parent (50, 50, 100, 100), padded
     * to (40, 40, 110, 110).
     */
    @Override
    public void invalidate(Rect rect) {
        super.invalidate(rect);
        if (parentView != null) {
            tempRect.set(rect);
            transform.matrix.invert(tempMatrix);
            tempMatrix.postConcat(parentView.transform.matrix);
            tempMatrix.mapRect(tempRect);
            parentView.invalidate((int) tempRect.left - REDRAW_PADDING,
                                  (int) tempRect.top - REDRAW_PADDING,
                                  (int) tempRect.right + REDRAW_PADDING,
                                  (int) tempRect.bottom + REDRAW_PADDING);
        }
    }

    /**
     * Same mapping as invalidate(Rect), applied to the given edges.
     */
    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        if (parentView != null) {
            tempRect.set(l, t, r, b);
            transform.matrix.invert(tempMatrix);
            tempMatrix.postConcat(parentView.transform.matrix);
            tempMatrix.mapRect(tempRect);
            parentView.invalidate((int) tempRect.left - REDRAW_PADDING,
                                  (int) tempRect.top - REDRAW_PADDING,
                                  (int) tempRect.right + REDRAW_PADDING,
                                  (int) tempRect.bottom + REDRAW_PADDING);
        }
    }

    /**
     * In VIEW mode, enabling pan or zoom also blocks element drawing; a blocked load turns panning
     * off on the parent.
     */
    public void setTouchPanEnabled(boolean enabled) {
        touchPanEnabled = enabled;
    }

    public void setTouchZoomEnabled(boolean enabled) {
        touchZoomEnabled = enabled;
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    /**
     * After bindPeer, a child returns the tool manager it shares with its parent.
     */
    public ToolManager getElementCreator() {
        return elementCreator;
    }

    public ActionHistory getHistoryManager() {
        return historyManager;
    }

    public void setLayoutListener(RectChangeListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void setSizeListener(RectBoundsCallback sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setViewListener(ActionCallback viewListener) {
        this.viewListener = viewListener;
    }

    public void setTouchHandlerListener(DualCallback touchHandlerListener) {
        this.touchListenerField = touchHandlerListener;
    }

    public void setDrawListener(ReadyCallback drawListener) {
        this.drawListener = drawListener;
    }

}
