package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelrofen.note.engine.action.ActionHistory;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.RotatableRegion;
import com.pelrofen.note.engine.element.TextElement;

/**
 * The frame around the selected element. Moving, resizing and turning the frame changes the
 * element when the gesture ends, with an undoable step in its own history; the delete icon calls
 * the delete listener; a tap on an editable text opens it for editing. While a text element is
 * selected, the frame draws its text.
 */
public class ElementSelectView extends SelectView {
    /**
     * Undo steps belong to one selection; clearSelection empties this history.
     */
    final ActionHistory actionHistory = new ActionHistory();
    final RectF selectRect = new RectF();
    final Rect selectFrame = new Rect();
    final Rect outSelectRect = new Rect();
    RectF startRect = new RectF();
    float startDegree;
    int selectLeft;
    int selectMode;
    boolean moving;
    DrawElement element;
    TextView textView;
    TextEditor textEditHelper;
    RotatableRegion rotatableRegion;
    RefreshListener dismissListener;
    CloseListener editListener;
    SelectChangeCallback selectChangeListener;
    private final GestureDetector tapDetector;
    private boolean editable;
    private Layout layout;
    private final RectF textRect = new RectF();

    /** Told the frame and the bounds of the turned frame while the selection changes. */
    interface SelectChangeCallback {
        void onSelectChanged(Rect frame, float degree, Rect bounds);
    }

    public ElementSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        tapDetector = new GestureDetector(context, new SingleTapListener(this));
        setListener(new SelectChangeListener(this));
        // The frame offers its delete icon (0x4000) and two-finger scaling and turning (0x8000).
        addFlag(0x4000 | 0x8000);
    }

    @Override
    public void setRect(RectF rect) {
        super.setRect(rect);
        // A copy of the frame's rect, kept so setSelectSize can anchor the text box at its
        // top-left.
        selectRect.set(rect);
    }

    /** Frames the element as it stands on the screen; no element hides the frame. */
    public void selectElement(DrawElement element) {
        this.element = element;
        if (element == null) {
            clearSelection();
            hide();
            return;
        }
        RectF rect = element.getRectF();
        // The rect is now in screen pixels; the frame turns about its own centre.
        toScreen().mapRect(rect);
        setRect(rect);
        setRotationAround(element.getRotation(), rect.centerX(), rect.centerY());
        if (element instanceof TextElement) {
            layout = ((TextElement) element).getLayout();
            // The text is drawn at this unturned rect's top-left, as in onDraw.
            textRect.set(rect);
            // A selected text opens for editing on a tap (SingleTapListener).
            editable = true;
        } else {
            layout = null;
        }
        show();
    }

    public DrawElement getSelectedElement() {
        return element;
    }

    public void clearSelection() {
        element = null;
        layout = null;
        // A new selection starts with an empty history.
        actionHistory.clear();
        invalidate();
    }

    public void refresh() {
        if (element != null) {
            // Frames the same element again, for example after the view's matrix has changed.
            selectElement(element);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSelectMode(int mode) {
        selectMode = mode;
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    /** The frame is drawn within the page's rect on the screen. */
    public void setBounds(RectF pageRect) {
        Rect clip = new Rect();
        // roundOut takes the whole pixels that touch the page, so 10.2..99.6 clips to 10..100 and
        // no edge pixel is lost.
        pageRect.roundOut(clip);
        setClipBounds(clip);
    }

    public void setTextEditor(TextEditor editor) {
        textEditHelper = editor;
    }

    public void setOnEditDoneListener(CloseListener listener) {
        editListener = listener;
    }

    public void setOnDeleteListener(RefreshListener listener) {
        dismissListener = listener;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
        invalidate();
    }

    public void setTextRect(RectF rect) {
        textRect.set(rect);
        invalidate();
    }

    /** The text box follows the frame while it is resized. */
    public void setSelectSize(int width, int height) {
        // Only the size changes; the top-left stays where the frame was.
        textRect.set(selectRect.left, selectRect.top, selectRect.left + width, selectRect.top + height);
        invalidate();
    }

    /** A text box takes the new size as its text width. */
    public void resizeElement(int width, int height) {
        if (element instanceof TextElement && layout != null) {
            // Screen pixels per page unit. With a notebook scale of 2 and a view zoom of 1.5,
            // scale is 3 and the element gets 1/3.
            float scale = element.getDrawList().getNoteCanvas().getNotebookScale() * MatrixManager.getInstance().getScaleValue();
            ((TextElement) element).setLayout(new StaticLayout(layout.getText(), layout.getPaint(), width,
                    layout.getAlignment(), layout.getSpacingMultiplier(), layout.getSpacingAdd(), true), 1 / scale);
        }
    }

    /** The frame, on the screen, becomes the element's place and angle on the page. */
    public void updateElement(RectF rect, float degree) {
        if (element == null) {
            return;
        }
        Matrix toPage = new Matrix();
        // The inverse of toScreen takes the frame back from screen pixels to page units.
        toScreen().invert(toPage);
        RectF onPage = new RectF(rect);
        toPage.mapRect(onPage);
        element.setRectF(onPage);
        element.setRotation(degree);
        element.markChanged();
        // The list hears of the change only after rect, rotation and the changed mark are all set.
        element.getDrawList().notifyElementChanged(element);
        invalidate();
    }

    void applySelection(RectF rect, float degree) {
        if (element instanceof TextElement) {
            // The new text layout is set first, so the change reported by updateElement already
            // carries the new width.
            resizeElement((int) rect.width(), (int) rect.height());
        }
        updateElement(rect, degree);
    }

    // Page units to the screen: the notebook scale, then the view's matrix.
    private Matrix toScreen() {
        // element must not be null here; selectElement and updateElement return before this when
        // it is.
        float scale = element.getDrawList().getNoteCanvas().getNotebookScale();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The order matters: first the notebook scale, then the view's matrix. A page point (10,
        // 20) at notebook scale 2 becomes (20, 40) before the view's matrix.
        matrix.postConcat(MatrixManager.getInstance().getMatrix());
        return matrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editable) {
            // Taps are only looked for while the element can be edited.
            tapDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // True only while the current event is a move; any other event clears it.
        moving = action == MotionEvent.ACTION_MOVE;
        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (element instanceof TextElement && layout != null) {
            canvas.save();
            // save and restore keep this translation off anything drawn after the text.
            canvas.translate(textRect.left, textRect.top);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
