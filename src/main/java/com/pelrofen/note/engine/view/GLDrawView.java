/*
 * An OpenGL ES 2 surface view that shows one page of a DrawList, turns touches into pen or eraser
 * elements, and manages element selection, undo history and panning. A touch is tested against
 * pageRect and fed to a scale detector and a gesture detector; otherwise it goes to the element
 * held in selectedElement, which on ACTION_UP is appended to the DrawList and recorded as a
 * CompositeAction. Page content is redrawn on the CPU into the bitmap field by redrawCanvas and
 * uploaded to the InkCanvas texture before requestRender, because the view renders only on
 * request. View-matrix changes go through viewState and updateMatrix, while pendingTasks,
 * queueEvent and a worker HandlerThread carry work off the UI thread. setDrawList has to be called
 * first: onTouchEvent ignores input while drawList is null, and most other methods dereference it.
 */
package com.pelrofen.note.engine.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zenlarel.digitalink.core.InkCanvas;
import com.pelrofen.note.engine.DeviceUtils;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.action.ActionHistory;
import com.pelrofen.note.engine.action.CompositeAction;
import com.pelrofen.note.engine.action.ElementsAction;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.element.ElementCreator;
import com.pelrofen.note.engine.element.EraserElement;
import com.pelrofen.note.engine.element.EraserFactory;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.note.engine.element.PenTool;
import com.pelrofen.note.engine.element.ToolManager;
import com.pelrofen.note.engine.element.ViewTransform;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.view.ThumbnailProvider;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GLDrawView extends GLSurfaceView implements ViewMarker, Observer {
   int frameCount;

   /**
    * Page size in unscaled page units; updateMatrix and centerMatrix map the rectangle
    * (0,0,pageWidth,pageHeight) through a view matrix to get its on-screen bounds.
    */
   int pageWidth;
   int pageHeight;

   float minScale;
   float maxScaleOffset;
   float maxZoom = 5.0F;
   float rotation;

   int viewWidthCache;
   int viewHeightCache;
   protected Handler workerHandler;
   BitmapDrawable backgroundDrawable;
   private ScaleDetector multiTouchDetector;
   /**
    * Decided only on ACTION_DOWN and kept for the rest of the gesture, so a stroke that starts on
    * the page keeps drawing after it leaves pageRect.
    */
   boolean touchInsidePage;
   /**
    * While true, every event except ACTION_UP is ignored, so an in-progress stroke can still be
    * finished.
    */
   private boolean touchBlocked;
   /**
    * True while the scale detector owns the gesture; drawing and the tap/fling detector are
    * skipped until it is cleared.
    */
   private boolean gestureActive;
   boolean selected;
   boolean modified;
   /**
    * When set, the next handled event is rewritten to ACTION_UP, which forces the current stroke
    * to finish and be appended.
    */
   boolean touchReleased;
   boolean strokeCancelled;
   RectBoundsCallback pageListener;
   ActionCallback drawListener;
   ProgressCallback scrollListener;
   ElementTouchListener strokeListener;
   private SelectionListener selectionListener;
   ReadyCallback stateListener;
   private GestureDetector.OnGestureListener gestureListener = new GestureHandler(this);
   private float downX;
   private float downY;
   private boolean touchable = true;
   Drawable drawable;
   /**
    * Filled by translateView, enterZoomMode and exitZoomMode, each followed by requestRender; the
    * concurrent queue lets these calls add tasks without locking while another thread polls it.
    */
   protected ConcurrentLinkedQueue<Runnable> pendingTasks =
           new ConcurrentLinkedQueue();
   ArrayList<Runnable> deferredTasks = new ArrayList();
   private ThumbnailProvider inkCallback = new ThumbnailProvider(this);
   protected boolean loaded;
   protected DualCallback transformListener;
   protected MatrixActionCallback elementListener;
   protected ToolManager tool;
   protected DrawList drawList;
   protected ViewTransform viewState;
   protected Matrix matrix;
   /**
    * Screen-space bounds of the page, recomputed by updateMatrix; onTouchEvent uses it to decide
    * whether a touch starts on the page.
    */
   protected RectF pageRect;
   /**
    * Scratch rectangle reused by centerMatrix so that no allocation happens on each pan.
    */
   protected RectF tempRect;
   /**
    * Reused 3x3 buffer that updateMatrix fills from the InkCanvas; index 0 is the x scale entry.
    */
   protected float[] matrixValues = new float[9];
   protected InkCanvas inkCanvas;
   protected float baseScale = 1.0F;
   protected DisplayMetrics displayMetrics;
   /**
    * Set once a stroke has started drawing during ACTION_MOVE, so the start check runs only once
    * per gesture; cleared on ACTION_UP.
    */
   protected boolean scaling;
   protected ActionHistory historyManager;
   protected boolean elementTouched;
   protected Handler mainHandler;
   long timestamp;
   Canvas canvas;
   Bitmap bitmap;
   private GestureDetector gestureDetector;
   private MatrixManager matrixCache;
   boolean vectorStroke = true;
   private HandlerThread workerThread;
   /**
    * Holds both the element being drawn by the current touch and the element selected for editing;
    * redrawCanvas leaves it out when asked to.
    */
   DrawElement selectedElement;
   private long lastTouchTime;

   public GLDrawView(Context context, AttributeSet attrs) {
      super(context, attrs);
      Drawable drawable = this.getBackground();
      // Only a BitmapDrawable background is used; a non-ARGB_8888 bitmap is copied into an
      // ARGB_8888 one with the same tile modes, so InkCanvas always gets that format.
      if(drawable != null && drawable instanceof BitmapDrawable) {
         BitmapDrawable bd = (BitmapDrawable)drawable;
         if(bd.getBitmap().getConfig() == Bitmap.Config.ARGB_8888) {
            this.backgroundDrawable = bd;
         } else {
            Bitmap bmp = bd.getBitmap();
            Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bmp, (float)0, (float)0, (Paint)null);
            this.backgroundDrawable = new BitmapDrawable(this.getResources(), bitmap);
            this.backgroundDrawable.setTileModeXY(bd.getTileModeX(), bd.getTileModeY());
         }
      }

      this.inkCanvas = new InkCanvas();
      this.displayMetrics = this.getResources().getDisplayMetrics();
      ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
      int supportsEs2 = configurationInfo.reqGlEsVersion;
      Log.e("GLDrawView", "OpenGL ES v" + supportsEs2);
      this.setEGLContextClientVersion(2);
      // Requests 8 bits each for red, green, blue and alpha, no depth buffer and an 8-bit stencil
      // buffer.
      this.setEGLConfigChooser(8, 8, 8, 8, 0, 8);
      this.setRenderer(new GLRenderer(this));
      // Mode 0 is RENDERMODE_WHEN_DIRTY, so a frame is drawn only after requestRender, which is
      // why every change below ends with that call.
      this.setRenderMode(0);
      this.gestureDetector = new GestureDetector(context, this.gestureListener);
      this.multiTouchDetector = new ScaleDetector(this.getContext(), new ScaleInputListener(this));
      this.matrixCache = MatrixManager.getInstance();
      this.viewState = new ViewTransform();
      this.matrix = new Matrix();
      this.pageRect = new RectF();
      this.tempRect = new RectF();
      this.tool = new ToolManager();
      this.historyManager = new ActionHistory();
      this.mainHandler = new Handler();
      this.workerThread = new HandlerThread("GLDrawView");
      this.workerThread.start();
      // The worker Looper exists only after start(), so the thread has to be started before this
      // Handler is built.
      this.workerHandler = new Handler(this.workerThread.getLooper(), new RenderHandler(this));
   }

   /**
    * Erases the bitmap field to fully transparent and redraws every element from the DrawList into
    * it. With drawTopElement false the selected element is left out. redrawInk picks drawExcept
    * over drawNonErasers. Callers then upload the bitmap with uploadTexture.
    */
   final void redrawCanvas(Canvas canvas, InkCanvas inkCanvas, boolean redrawInk, boolean drawTopElement, ViewTransform transform) {
      NoteUtils.logError("GLDrawView", "redrawCanvas() redrawInk:" + redrawInk + ",drawTopElement:" + drawTopElement);
      this.bitmap.eraseColor(0);
      DrawElement excluded;
      if(drawTopElement) {
         excluded = null;
      } else {
         excluded = this.selectedElement;
      }

      if(redrawInk) {
         this.drawList.drawExcept(canvas, inkCanvas, transform, excluded);
      } else {
         this.drawList.drawNonErasers(canvas, inkCanvas, transform, excluded);
      }
   }

   /**
    * InitCanvasRunnable runs on the GL thread through queueEvent, not on the calling thread.
    */
   public void queueResize(int width, int height) {
      this.queueEvent(new InitCanvasRunnable(this, width, height));
   }

   /**
    * Same ARGB_8888 conversion as the constructor. Once the InkCanvas is initialised, the bitmap
    * goes straight to it, and tiling is enabled when the x tile mode is REPEAT. Before that, the
    * normal View background is set. A resource that is not a BitmapDrawable is ignored.
    */
   @Override
   public void setBackgroundResource(int resId) {
      Drawable drawable = this.getResources().getDrawable(resId);
      if(drawable != null && drawable instanceof BitmapDrawable) {
         BitmapDrawable bd = (BitmapDrawable)drawable;
         if(bd.getBitmap().getConfig() == Bitmap.Config.ARGB_8888) {
            this.backgroundDrawable = bd;
         } else {
            Bitmap bmp = bd.getBitmap();
            Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bmp, (float)0, (float)0, (Paint)null);
            this.backgroundDrawable = new BitmapDrawable(this.getResources(), bitmap);
            this.backgroundDrawable.setTileModeXY(bd.getTileModeX(), bd.getTileModeY());
         }

         if(this.inkCanvas.isInited()) {
            this.inkCanvas.setBackground(this.backgroundDrawable.getBitmap(), this.backgroundDrawable.getTileModeX() == Shader.TileMode.REPEAT);
            this.requestRender();
         } else {
            super.setBackgroundResource(resId);
         }

      }
   }

   public ToolManager getTool() {
      return this.tool;
   }

   public ActionHistory getHistoryManager() {
      return this.historyManager;
   }

   public void setDrawable(Drawable drawable) {
      this.drawable = drawable;
   }

   public void blockTouch() {
      NoteUtils.logInfo("GLDrawView", "blockTouchEvent()");
      this.touchBlocked = true;
   }

   public void unblockTouch() {
      NoteUtils.logInfo("GLDrawView", "unBlockTouchEvent()");
      this.touchBlocked = false;
   }

   /**
    * Observer callback from the DrawList. Null data means a general change: the view fully
    * redraws, then queues an enter-zoom task if any non-background element exists and an exit-zoom
    * task if not. For an InkStroke the choice follows isAdded(). Any other data only redraws.
    * Every branch ends in requestRender, either directly or through the queued task.
    */
   @Override
   public void update(Observable observable, Object data) {
      if(data == null) {
         this.redrawCanvas(this.canvas, this.inkCanvas, false, true, this.viewState);
         this.inkCanvas.uploadTexture(this.bitmap);
         DrawList drawList = (DrawList)observable;
         if(drawList.getCount() > drawList.getBgCount()) {
            this.enterZoomMode();
         } else {
            this.exitZoomMode();
         }
      } else {
         if(data instanceof InkStroke) {
            if(((InkStroke)data).isAdded()) {
               this.exitZoomMode();
            } else {
               this.enterZoomMode();
            }
         } else {
            this.redrawCanvas(this.canvas, this.inkCanvas, false, true, this.viewState);
            this.inkCanvas.uploadTexture(this.bitmap);
            this.requestRender();
            return;
         }

      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean handled = false;
      this.lastTouchTime = System.currentTimeMillis();
      float x = event.getX();
      float y = event.getY();
      boolean isUp;
      // Action codes are the MotionEvent constants: 0 DOWN, 1 UP, 2 MOVE, 3 CANCEL.
      if(event.getAction() == 1) {
         isUp = true;
      } else {
         isUp = false;
      }

      // Events are ignored while drawList is null; the method then returns false.
      if(this.drawList != null && (!this.touchBlocked || isUp)) {
         if(event.getAction() == 0) {
            if(this.pageRect.contains(x, y)) {
               this.touchInsidePage = true;
            } else {
               this.touchInsidePage = false;
            }
         }

         if(!this.touchInsidePage) {
            NoteUtils.logInfo("GLDrawView", "touch outside page rect");
         } else {
            this.elementTouched = false;
            // touchable is false while an element is selected, so a pinch cannot start then.
            if(this.touchable) {
               this.multiTouchDetector.onEvent(event);
            }

            if(this.multiTouchDetector.isInProgress()) {
               this.gestureActive = true;
            } else if(this.scaling) {
               this.gestureActive = false;
            }

            // If the gesture detector consumes the event, the method returns at once and the
            // ACTION_UP reset below does not run.
            if(!this.gestureActive) {
               if(this.gestureDetector.onTouchEvent(event)) {
                  return true;
               }
            } else {
               // A CANCEL copy is sent so the gesture detector drops any tap or fling it was
               // tracking when a pinch takes over; the copy is recycled and the original event
               // stays untouched.
               MotionEvent cancelEvent = MotionEvent.obtainNoHistory(event);
               cancelEvent.setAction(3);
               this.gestureDetector.onTouchEvent(cancelEvent);
               cancelEvent.recycle();
            }

            // Drawing runs only when no pinch is active and nothing is selected, or when
            // touchReleased forces the stroke to finish. Only pen and eraser factories draw by
            // touch.
            if(!this.gestureActive && !this.selected || this.touchReleased) {
               ElementCreator creator = this.tool.getCurrentFactory();
               if(creator instanceof PenTool || creator instanceof EraserFactory) {
                  boolean hasElement = false;
                  if(this.touchReleased) {
                     event.setAction(1);
                     isUp = true;
                  }

                  boolean isPen = DeviceUtils.isPenEvent(event);
                  if(this.selectedElement != null) {
                     hasElement = true;
                  }

                  // isStroke is computed before ACTION_DOWN replaces selectedElement, so on DOWN
                  // it refers to the previous element.
                  boolean isStroke = false;
                  if(hasElement && this.selectedElement instanceof InkStroke) {
                     isStroke = true;
                  }

                  // Each ACTION_DOWN creates a new element from the current factory and records
                  // the start point for the move-distance test. On later events an existing
                  // InkStroke starts drawing at once if it is an eraser or the event is ACTION_UP.
                  if(event.getAction() == 0) {
                     this.selectedElement = creator.create(this.drawList);
                     hasElement = true;
                     this.downX = x;
                     this.downY = y;
                  } else if(isStroke && (this.selectedElement instanceof EraserElement || 1 == event.getAction())) {
                     ((InkStroke)this.selectedElement).startDrawing();
                  }

                  if(hasElement && this.selectedElement.onTouch2(event, this.inkCanvas, this.viewState)) {
                     // On the first MOVE an InkStroke starts drawing if the event comes from a pen
                     // or the finger has moved more than 12 dp. For example, at density 2.0 the
                     // threshold is 24 px, so a move of (15, 20) px gives a distance of 25 and
                     // starts the stroke.
                     if(isStroke
                        && ((InkStroke)this.selectedElement).initDefaults()
                        && !this.scaling
                        && 2 == event.getAction()
                        && (isPen || Math.hypot(x - this.downX, y - this.downY) > 12.0F * this.displayMetrics.density)) {
                        ((InkStroke)this.selectedElement).startDrawing();
                        this.scaling = true;
                        this.strokeCancelled = true;
                     }

                     this.elementTouched = true;
                     this.requestRender();
                  }

                  // On ACTION_UP the element is appended, pushed to the history as a
                  // CompositeAction, and passed to onElementAppended, in that order.
                  if(hasElement && isUp) {
                     NoteUtils.logInfo("GLDrawView", "onTouchEvent() appendDrawElement");
                     this.drawList.addElement(this.selectedElement, false);
                     ActionHistory history = this.historyManager;
                     CompositeAction action = new CompositeAction(this.selectedElement);
                     history.putAction(action);
                     this.onElementAppended(this.selectedElement, action);
                     this.requestRender();
                  }
               }
            }

            // Clears every per-gesture flag, so the next ACTION_DOWN starts from a clean state.
            if(isUp) {
               this.gestureActive = false;
               this.scaling = false;
               this.touchReleased = false;
               this.strokeCancelled = false;
               this.touchInsidePage = false;
            }

            handled = true;
         }
      }

      return handled;
   }

   /**
    * Frees the InkCanvas and the bitmap; a bitmap that is already recycled is skipped, so a second
    * call does not recycle it again.
    */
   public void releaseResources() {
      this.inkCanvas.recycleCanvas();
      if(this.bitmap != null && !this.bitmap.isRecycled()) {
         this.bitmap.recycle();
      }

   }

   /**
    * Returns a copy so callers cannot change the rectangle used for touch testing.
    */
   public RectF getPageRect() {
      return new RectF(this.pageRect);
   }

   /**
    * Quits the worker Looper when the view is collected, so its thread ends if releaseResources or
    * onPause did not stop it.
    */
   @Override
   protected void finalize() throws Throwable {
      super.finalize();
      if(this.workerThread != null) {
         this.workerThread.quit();
         this.workerThread = null;
      }

   }

   /**
    * Overridable hook run after each element appended by touch; the base version only marks the
    * page as modified.
    */
   protected void onElementAppended(DrawElement element, CompositeAction action) {
      this.modified = true;
   }

   // Centers the mapped page when it is smaller than the view, otherwise clamps it to the view edges; returns the applied offset.
   protected PointF centerMatrix(Matrix matrix, boolean horizontal, boolean vertical) {
      // Worked example with a view height of 1000: a mapped height of 800 with top 50 gives
      // offsetY = 100 - 50 = 50. A height of 1500 with top 20 gives -20. A height of 1500 with top
      // -600 (bottom 900) gives +100. The matrix is changed in place, and (0,0) is returned when
      // drawList is null.
      float offsetX = 0.0F;
      float offsetY = 0.0F;
      if(this.drawList != null) {
         this.tempRect.set((float)0, (float)0, (float)this.pageWidth, (float)this.pageHeight);
         matrix.mapRect(this.tempRect);
         float height = this.tempRect.height();
         float width = this.tempRect.width();
         if(vertical) {
            int viewHeight = this.getHeight();
            if((float)viewHeight > height) {
               offsetY = ((float)viewHeight - height) / 2.0F - this.tempRect.top;
            } else if(this.tempRect.top > 0.0F) {
               offsetY = -this.tempRect.top;
            } else if(this.tempRect.bottom < (float)viewHeight) {
               offsetY = (float)this.getHeight() - this.tempRect.bottom;
            } else {
               offsetY = 0.0F;
            }
         }

         if(horizontal) {
            int viewWidth = this.getWidth();
            if((float)viewWidth > width) {
               offsetX = ((float)viewWidth - width) / 2.0F - this.tempRect.left;
            } else if(this.tempRect.left > 0.0F) {
               offsetX = -this.tempRect.left;
            } else if(this.tempRect.right < (float)viewWidth) {
               offsetX = (float)viewWidth - this.tempRect.right;
            } else {
               offsetX = 0.0F;
            }
         }

         matrix.postTranslate(offsetX, offsetY);
      }

      return new PointF(offsetX, offsetY);
   }

   protected DrawElement findElementAt(int x, int y) {
      // Scans from the topmost element down to the first non-background index. For example, with a
      // count of 5 and a bgCount of 2, indices 4, 3 and 2 are tested. The first hit that is also
      // resizable wins, and null is returned if none is found.
      int index = -1 + this.drawList.getCount();

      while(true) {
         if(index < this.drawList.getBgCount()) {
            index = -1;
            break;
         }

         if(this.drawList.getElement(index).hitTest(x, y, this.viewState) && this.drawList.getElement(index).isResizable()) {
            break;
         }

         --index;
      }

      return index != -1?this.drawList.getElement(index):null;
   }

   /**
    * Same top-down scan as findElementAt, but an element also has to be an instance of type.
    */
   protected DrawElement findElementOfTypeAt(int x, int y, Class<?> type) {
      int index = -1 + this.drawList.getCount();

      while(true) {
         if(index < this.drawList.getBgCount()) {
            index = -1;
            break;
         }

         if(type.isInstance(this.drawList.getElement(index)) && this.drawList.getElement(index).hitTest(x, y, this.viewState) && this.drawList.getElement(index).isResizable()) {
            break;
         }

         --index;
      }

      return index != -1?this.drawList.getElement(index):null;
   }

   protected void updateMatrix() {
      // The InkCanvas matrix is the source; viewState, pageRect and the shared MatrixManager are
      // all refreshed from it, so call this after every matrix change on the InkCanvas.
      this.inkCanvas.getMatrix(this.matrixValues);
      this.viewState.matrix.setValues(this.matrixValues);
      this.viewState.scale = this.matrixValues[0];
      this.pageRect.set((float)0, (float)0, (float)this.pageWidth, (float)this.pageHeight);
      this.viewState.matrix.mapRect(this.pageRect);
      this.matrixCache.setMatrix(this.viewState.matrix);
      this.matrixCache.setScaleValue(this.viewState.scale);
      // Size listeners are notified on the main thread through mainHandler, whichever thread
      // called this method.
      this.mainHandler.post(new NotifySizeRunnable(this));
   }

   void setVectorStroke(boolean enabled) {
      // InkCanvas is called only when the value actually changes.
      if(this.vectorStroke != enabled) {
         this.vectorStroke = enabled;
         this.inkCanvas.enableVectorStroke(enabled);
      }

   }

   /**
    * The translation is applied to viewState at once and clamped by centerMatrix, so touch testing
    * follows without waiting for a frame. A TranslateTask with the raw dx and dy is queued as
    * well. The transform listener is notified only for event type 2.
    */
   public void translateView(int eventType, float dx, float dy) {
      this.viewState.matrix.postTranslate(dx, dy);
      this.centerMatrix(this.viewState.matrix, true, true);
      if(eventType == 2 && this.transformListener != null) {
         this.transformListener.onPrimary();
      }

      this.pendingTasks.add(new TranslateTask(this, eventType, dx, dy));
      this.requestRender();
   }

   public void selectElement(DrawElement element) {
      NoteUtils.logError("GLDrawView", "select() element:" + element + " mSelectDrawElement:" + this.selectedElement);
      // Re-selecting the element that is already selected skips the listener calls, the history
      // commit and startRecording. Any other change first hides the old element and commits its
      // history.
      if(this.selectedElement != element || !this.selected) {
         if(this.selectedElement != null) {
            if(this.selectionListener != null) {
               this.selectionListener.onVisibilityChanged(false, this.selectedElement);
            }

            this.selectedElement.setSelected(false);
            this.selectedElement.commitHistory(this.historyManager);
         }

         if(this.selectionListener != null) {
            NoteUtils.logInfo("GLDrawView", "select() onChange");
            this.selectionListener.onVisibilityChanged(true, element);
         }

         element.startRecording();
      }

      // element must not be null, since setSelected is called on it in every case.
      element.setSelected(true);
      this.selectedElement = element;
      this.selected = true;
      // Turning touchable off stops the scale detector while an element is selected.
      this.touchable = false;
      // drawTopElement is false, so the selected element is left out of the uploaded bitmap.
      this.redrawCanvas(this.canvas, this.inkCanvas, false, false, this.viewState);
      this.inkCanvas.uploadTexture(this.bitmap);
      this.requestRender();
   }

   public void deselectElement() {
      NoteUtils.logError("GLDrawView", "deselect()");
      if(this.selectedElement != null) {
         // The listener is told only if a selection was active, but the element's history is
         // committed in either case.
         if(this.selected && this.selectionListener != null) {
            NoteUtils.logInfo("GLDrawView", "deselect() onChange()");
            this.selectionListener.onVisibilityChanged(false, this.selectedElement);
            this.selectionListener.onHide();
         }

         this.selectedElement.setSelected(false);
         this.selectedElement.commitHistory(this.historyManager);
      }

      this.selected = false;
      this.selectedElement = null;
      this.touchable = true;
      this.redrawCanvas(this.canvas, this.inkCanvas, false, true, this.viewState);
      this.inkCanvas.uploadTexture(this.bitmap);
      this.requestRender();
   }

   public boolean isElementSelected() {
      return this.selected;
   }

   /**
    * Creates an element from the current tool, appends it with a history entry, then selects it;
    * unlike touch drawing, onElementAppended is not called.
    */
   public void createElement() {
      this.selectedElement = this.tool.getCurrentFactory().create(this.drawList);
      this.drawList.addElement(this.selectedElement, false);
      this.historyManager.putAction(new CompositeAction(this.selectedElement));
      this.selectElement(this.selectedElement);
   }

   public void redrawExceptInk() {
      NoteUtils.logInfo("GLDrawView", "GLDrawView forceRedrawExceptInk()");
      this.redrawCanvas(this.canvas, this.inkCanvas, false, true, this.viewState);
      this.inkCanvas.uploadTexture(this.bitmap);
      this.requestRender();
   }

   public void undo() {
      this.historyManager.undo();
   }

   public void redo() {
      this.historyManager.redo();
   }

   public void clearDrawing() {
      // Does nothing when the list holds only background elements.
      if(this.drawList.getCount() > this.drawList.getBgCount()) {
         // The action is built from the extracted elements before the canvas is cleared, so undo
         // has the removed elements.
         ElementsAction action = new ElementsAction(this.drawList, this.drawList.extractElements(true, false));
         this.inkCanvas.clear();
         this.redrawCanvas(this.canvas, this.inkCanvas, false, true, this.viewState);
         this.inkCanvas.uploadTexture(this.bitmap);
         this.historyManager.putAction(action);
         this.requestRender();
         this.workerHandler.sendEmptyMessage(100);
      }
   }

   private void enterZoomMode() {
      this.pendingTasks.add(new EnterZoomTask(this));
      this.requestRender();
   }

   private void exitZoomMode() {
      this.pendingTasks.add(new ExitZoomTask(this));
      this.requestRender();
   }

   /**
    * The release task is queued to the GL thread before super.onPause() pauses it.
    */
   @Override
   public void onPause() {
      this.queueEvent(new ReleaseTask(this));
      super.onPause();
   }

   public void setElementListener(MatrixActionCallback listener) {
      this.elementListener = listener;
   }

   public void setPageListener(RectBoundsCallback listener) {
      this.pageListener = listener;
   }

   public void setDrawListener(ActionCallback listener) {
      this.drawListener = listener;
   }

   public void setScrollListener(ProgressCallback listener) {
      this.scrollListener = listener;
   }

   public void setStrokeListener(ElementTouchListener listener) {
      this.strokeListener = listener;
   }

   public void setSelectionListener(SelectionListener listener) {
      this.selectionListener = listener;
   }

   public void setTransformListener(DualCallback listener) {
      this.transformListener = listener;
   }

   public void setStateListener(ReadyCallback listener) {
      this.stateListener = listener;
   }

   public void setDrawList(DrawList list) {
      NoteUtils.logInfo("GLDrawView", "setDrawList");
      this.loaded = true;
      this.drawList = list;
      this.drawList.addObserver(this);
      // The matrix is rebuilt from baseScale and centered, pushed to the InkCanvas, then read back
      // by updateMatrix, so that viewState and pageRect match the new page.
      this.matrix.reset();
      this.matrix.postScale(this.baseScale, this.baseScale);
      this.centerMatrix(this.matrix, true, true);
      this.inkCanvas.setMatrix(this.matrix);
      this.updateMatrix();
      Page page = this.drawList.getNoteCanvas();
      page.setRenderer(this.inkCallback);
      // The applied zoom is the view page width over the page's own width; for example, 1200 / 600
      // gives 2.0.
      page.setZoomApplied((float)this.pageWidth / page.getWidth());
      float dpi = page.getNotebook().getDpi();
      float scale = page.getNotebookScale();
      this.inkCanvas.setDpi(dpi, dpi, scale);
      this.setVectorStroke(page.isVectorStroke());
      // Pending worker messages from the previous list are dropped before message 101 is sent for
      // the new one.
      this.workerHandler.removeCallbacksAndMessages(null);
      this.workerHandler.sendEmptyMessage(101);
   }
}
