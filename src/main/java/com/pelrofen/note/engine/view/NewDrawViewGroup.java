/*
 * Hosts the moveable draw view with a selection view, text editor, tow view and two fast scroll
 * bars, and wires them together on inflate. setPage and refreshLayout keep the selection bounds,
 * its adsorb points and the scroll bars in step with the page. commitText turns editor text into a
 * text element, mapping its bounds from screen to page units. Undo and redo go to the selection's
 * history while the draw view is selecting, and otherwise to the draw view's history followed by a
 * worker message. The tow view opens or closes only while inputLocked is false.
 */
package com.pelrofen.note.engine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import com.pelrofen.note.engine.DrawableIds;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.ResourceIds;
import com.pelrofen.note.engine.action.ActionHistory;
import com.pelrofen.note.engine.action.RemoveElementAction;
import com.pelrofen.note.engine.action.HistoryListener;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.TextElement;
import com.pelrofen.note.engine.element.ToolManager;
import com.pelrofen.note.engine.shading.Shading;

public class NewDrawViewGroup extends DrawViewGroup implements DrawViewHost {
    FastScrollView horizontalScroll;
    FastScrollView verticalScroll;
    /**
     * Set by lockIndicator; while true, setIndicatorVisible changes nothing.
     */
    boolean inputLocked = false;
    TextView statusText;
    View toolbarButton;
    NewMoveableDrawView moveableView;
    MatrixCallback stateListener;
    SizeCallback zoomListener;
    NewTowView towView;
    ViewStateCallback layoutListener;
    SelectionListener selectionListener;


    public NewDrawViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The indicator opens after the layout refresh when moveableView.getFitScale() is true.
     */
    @Override
    public void setPage(Page page) {
        super.setPage(page);
        refreshLayout(page);
        if (moveableView.getFitScale()) {
            setIndicatorVisible(true);
        }
    }

    /**
     * Adsorb points are rebuilt from scratch: the page center plus the view-space center of each
     * resizable, unselected element, with null entries skipped. The scroll bars get the visible
     * drawing rect and the page bounds.
     */
    public void refreshLayout(Page page) {
        RectF rect = drawView.pageRect;
        selectView.setBounds(rect);
        if (selectView.getVisibility() == View.VISIBLE) {
            selectView.refresh();
        }
        selectView.clearAdsorbs();
        selectView.addAdsorbX(rect.centerX());
        selectView.addAdsorbY(rect.centerY());
        for (int i = 0; i < page.getDrawList().getCount(); i++) {
            DrawElement element = page.getDrawList().getElement(i);
            if (element != null && element.isResizable() && !element.isSelected()) {
                RectF currentRect = element.getRectF();
                // mapRect writes the view-space rect back into currentRect.
                drawView.transform.matrix.mapRect(currentRect);
                float centerX = currentRect.centerX();
                float centerY = currentRect.centerY();
                selectView.addAdsorbX(centerX);
                selectView.addAdsorbY(centerY);
            }
        }
        Rect drawingRect = new Rect();
        drawView.getDrawingRect(drawingRect);
        horizontalScroll.setRects(drawingRect, page.getBounds());
        verticalScroll.setRects(drawingRect, page.getBounds());
    }

    @Override
    protected void onFinishInflate() {
        // draw_view must be a NewMoveableDrawView for the cast below. The tow view starts
        // invisible, and both scroll bars read the same draw view transform, with orientation 0
        // for the horizontal bar and 1 for the vertical.
        drawView = findViewById(ResourceIds.draw_view);
        drawView.setEditMode(DrawState.EDIT);
        drawView.lockMatrix();
        selectView = findViewById(ResourceIds.select_view);
        textEditor = findViewById(ResourceIds.text_editor);
        statusText = findViewById(ResourceIds.status_text);
        toolbarButton = findViewById(ResourceIds.toolbar_button);
        moveableView = (NewMoveableDrawView) drawView;
        moveableView.setEditor(textEditor);
        toolbarButton.setOnClickListener(new ToolbarClickListener(this));
        towView = findViewById(ResourceIds.tow_view);
        towView.setVisibility(View.INVISIBLE);
        towView.setStateListener(new WritingToggleListener(this));
        towView.setLayoutListener(new RectChangeListener3(this));
        towView.setSwipeListener(new ScaleMinListener2(this));
        horizontalScroll = findViewById(ResourceIds.horizontal_scroll);
        verticalScroll = findViewById(ResourceIds.vertical_scroll);
        horizontalScroll.setThumbDrawable(DrawableIds.horizontal_scroll_thumb);
        verticalScroll.setThumbDrawable(DrawableIds.vertical_scroll_thumb);
        horizontalScroll.setZoomState(drawView.transform);
        verticalScroll.setZoomState(drawView.transform);
        horizontalScroll.setOrientation(0);
        verticalScroll.setOrientation(1);
        horizontalScroll.setScrollListener(new ScrollHorizontalListener(this));
        verticalScroll.setScrollListener(new ScrollVerticalListener(this));
        selectView.setTextEditor(textEditor);
        drawView.setSelectListener(new SelectionListener3(this));
        drawView.setViewListener(new ActionListener(this));
        drawView.setTouchHandler(new DualActionListener(this));
        drawView.setDrawListener(new ResetHandler(this));
        drawView.setSizeListener(new LayoutHandler(this));
        drawView.setScaleListener(new MatrixChangeHandler(this));
        drawView.setTouchListener(new ScaleActionHandler(this));
        drawView.setRenderListener(new AddTextHandler(this));
        textEditor.setOnTouchListener(new ViewTouchListener(this));
        textEditor.getEditText().setOnKeyListener(new KeyBackListener(this));
        selectView.setOnEditDoneListener(new TextEditDoneHandler(this));
    }

    /**
     * On opening, the move rect is the tow view's clip rect, read after open().
     */
    void setIndicatorVisible(boolean visible) {
        if (!inputLocked) {
            if (visible) {
                towView.open();
                moveableView.setMoveRect(towView.getClipRect());
            } else {
                towView.close();
            }
        }
    }

    /**
     * Only non-empty text is committed, but the editor is hidden and the keyboard dismissed in
     * every case.
     */
    @Override
    public void commitText() {
        if (!TextUtils.isEmpty(textEditor.getText())) {
            if (textEditor.getItem() == null) {
                // For a new element, reload builds it and records it for undo; its bounds are then
                // mapped into page units and it is selected.
                TextElement element = moveableView.reload();
                RectF r = textEditor.getTextBounds();

                Matrix inverseMatrix = MatrixManager.getInstance().getInverseMatrix();
                float scale = page.getNotebookScale();
                // The inverse matrix undoes the view transform and 1 / scale removes the notebook
                // scale, e.g. a 200 px width at view scale 2 and notebook scale 0.5 becomes 200.
                inverseMatrix.postScale(1 / scale, 1 / scale);
                inverseMatrix.mapRect(r);
                element.setRectF(r);
                textEditor.setItem(element);
                drawView.selectElement(element);
            } else {
                // For an existing element, the selection view shows the new layout and gets r in
                // screen units; mapRect then rewrites r in place to page units for the element.
                Layout layout = textEditor.buildDynamicLayout();
                selectView.setVisibility(View.VISIBLE);
                selectView.setLayout(layout);
                RectF r = textEditor.getTextBounds();
                selectView.setTextRect(r);
                TextElement element = textEditor.getItem();
                float scale = page.getNotebookScale();
                element.setLayout(layout, 1 / MatrixManager.getInstance().getScaleValue() / scale);
                Matrix inverseMatrix = MatrixManager.getInstance().getInverseMatrix();
                inverseMatrix.postScale(1 / scale, 1 / scale);
                inverseMatrix.mapRect(r);
                element.setRectF(r);
            }
        }
        textEditor.setVisibility(View.GONE);
        NoteUtils.hideKeyboard(getContext(), textEditor.getEditText());
    }

    @Override
    public ActionHistory getActionHistory() {
        // Undo and redo pick the same history by the draw view's selecting state.
        return drawView.isSelecting() ? selectView.actionHistory : drawView.historyManager;
    }

    @Override
    public void setHistoryListener(HistoryListener listener) {
        // The draw view's history is reset before both histories get the same listener.
        drawView.historyManager.reset();
        drawView.historyManager.setOnChangedListener(listener);
        selectView.actionHistory.setOnChangedListener(listener);
    }

    void clearSelectionHistory() {
        selectView.actionHistory.clear();
    }

    @Override
    public void lockIndicator() {
        towView.close();
        inputLocked = true;
    }

    @Override
    public void showIndicator() {
        towView.setOpenable(true);
        setIndicatorVisible(true);
    }

    /**
     * Only acts when getFitScale() is true: the indicator closes and the current state is saved
     * before zooming to minScale.
     */
    @Override
    public void zoomOutToMinScale() {
        if (moveableView.getFitScale()) {
            setIndicatorVisible(false);
            moveableView.saveState();
            moveableView.setZoom(moveableView.minScale, true);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setMatrixCallback(MatrixCallback listener) {
        stateListener = listener;
    }

    public void setSelectionListenerCallback(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public void setSizeCallback(SizeCallback listener) {
        zoomListener = listener;
    }

    @Override
    public void resizeBitmaps(int width, int height) {
        drawView.resizeBitmaps(width, height);
    }

    /**
     * Detaches listeners and callbacks and releases the draw view's bitmaps with
     * recycleBitmaps(false).
     */
    @Override
    public void release() {
        textEditor.editText.setOnKeyListener(null);
        textEditor.editText = null;
        setMatrixCallback((MatrixCallback) null);
        setSelectionListenerCallback(null);
        drawView.recycleBitmaps(false);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        drawView.setLoadingDrawable(drawable);
    }

    @Override
    public RectF getPageRect() {
        return drawView.getPageRect();
    }

    @Override
    public ToolManager getElementCreator() {
        return drawView.getElementCreator();
    }

    /**
     * Redo on the draw history is followed by message 99 to the draw view's worker; the selection
     * history gets no message.
     */
    @Override
    public void redo() {
        if (drawView.isSelecting()) {
            selectView.actionHistory.redo();
        } else {
            drawView.historyManager.redo();
            drawView.workerHandler.sendEmptyMessage(99);
        }
    }

    @Override
    public void undo() {
        if (drawView.isSelecting()) {
            selectView.actionHistory.undo();
        } else {
            drawView.historyManager.undo();
            drawView.workerHandler.sendEmptyMessage(99);
        }
    }

    @Override
    public void clearAll() {
        // The worker is sent message 100 after the elements are cleared.
        drawView.clearAllElements();
        drawView.workerHandler.sendEmptyMessage(100);
    }

    @Override
    public void forceRedrawWithoutInk() {
        drawView.forceRedrawWithoutInk();
    }

    @Override
    public void drawNewElementAndSelect() {
        drawView.drawNewElementAndSelect2();
    }

    /**
     * Returns true only if a selection was ended.
     */
    @Override
    public boolean deselect() {
        boolean selecting = false;
        if (drawView.isSelecting()) {
            drawView.deselect2();
            selecting = true;
        }
        return selecting;
    }

    @Override
    public void setListener(ViewportListener listener) {
        moveableView.setListener(listener);
    }

    @Override
    public void blockTouch() {
        drawView.blockTouch();
    }

    @Override
    public void unblockTouch() {
        drawView.unblockTouch();
    }

    @Override
    public void drawOn(Canvas canvas) {

    }

    @Override
    public void hideToolbar() {
        toolbarButton.setVisibility(View.GONE);
    }

    /**
     * A page switch starts: the selection ends and touches wait for the new page. The old paper
     * goes too, as closing the old page frees its bitmap.
     */
    @Override
    public void onPageSwitching() {
        deselect();
        drawView.blockTouch();
        drawView.setBackground(null);
    }

    /** The page's paper changed: it becomes the view's background. */
    @Override
    public void refreshShading() {
        Shading shading = page.getShading();
        // A shading without a background drawable becomes a plain color drawable.
        setPageBackground(shading.hasBackground() ? shading.getDrawable() : new ColorDrawable(shading.getColor()));
        drawView.forceRedrawWithoutInk();
    }

    @Override
    public void setPageBackground(final Drawable background) {
        // The fragment sets it from its load thread; the view takes it on the UI thread.
        drawView.post(new Runnable() {
            public void run() {
                drawView.setBackground(background);
            }
        });
    }

    @Override
    public DrawElement getSelectedItem() {
        return drawView.getSelectedElement();
    }

    /** Takes the selected element off the page, undoably. */
    @Override
    public void removeSelected() {
        // The removal is recorded after the selection ends and before the element leaves the list.
        DrawElement element = drawView.getSelectedElement();
        if (element != null) {
            drawView.deselect2();
            drawView.historyManager.putAction(new RemoveElementAction(element));
            page.getDrawList().removeElement(element, true);
        }
    }

    /**
     * Same as showIndicator: the indicator is made openable and opened unless input is locked.
     */
    @Override
    public void showPenTools() {
        showIndicator();
    }

    @Override
    public void hidePenTools() {
        setIndicatorVisible(false);
    }

    @Override
    public void setViewStateCallback(ViewStateCallback callback) {
        layoutListener = callback;
    }
}
