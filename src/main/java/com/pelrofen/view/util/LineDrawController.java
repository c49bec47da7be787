/*
 * Manages a resizable line-writing panel (lineBoard) that shares the parent layout with the main
 * drawing group, with a draggable handle (lineArea) between them. initViews looks up each child
 * view by id, pairs the line view with the main draw view and gives its transform to the scroll
 * bars and the preview. bindListeners then attaches small listener objects that call back into
 * this controller and read or write its package-private fields directly. The panel opens through
 * startLineWriting or openPanel, which animate its size; it closes through collapsePanel, whose
 * slide-out finishes in LinePanelHideListener; and it is dragged through moveLinePanel. The
 * horizontal flag picks whether each size calculation uses widths or heights.
 */
package com.pelrofen.view.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.view.FastScrollView;
import com.pelrofen.note.engine.view.NewDrawViewGroup;
import com.pelrofen.note.engine.view.NewMoveableDrawView;
import com.pelrofen.note.engine.view.NewTowView;
import com.pelrofen.note.engine.view.ViewportListener;
import com.pelrofen.view.PadLinePreView;

public class LineDrawController {

    /**
     * Content size last passed to setSize; it is also copied into panelBounds and the preview.
     */
    private int panelWidth;
    private int panelHeight;
    Context context;
    ViewGroup parent;
    NewDrawViewGroup drawGroup;
    NewMoveableDrawView drawView;
    com.pelrofen.note.engine.element.ToolManager drawSettings;
    //线绘相关的view
    View lineArea;
    ImageView switcherView;
    ViewGroup lineBoard;
    TextView scaleIndicator;
    View enterButton;
    /**
     * Second draw view inside lineBoard. It is paired with drawView and driven by the scroll bars,
     * preview pans and size animations.
     */
    NewMoveableDrawView lineDrawView;
    PadLinePreView previewView;
    NewTowView towView;
    FastScrollView horizontalScroll;
    FastScrollView verticalScroll;
    Rect panelBounds;
    /**
     * True when the panel sits beside the drawing and is sized by width; false when it is stacked
     * and sized by height.
     */
    boolean horizontal;
    /**
     * Set by lock. While it is true, LineGestureListener refuses taps, scrolls and flings on the
     * handle.
     */
    boolean locked = false;
    /**
     * True once the panel is open. It is set at the end of startLineWriting's animation or at once
     * by openPanel, and cleared when the collapse slide ends.
     */
    boolean expanded = false;
    boolean fullyExpanded = false;
    /**
     * Zone code from 1 to 5, written by moveLinePanel during a drag; this class only writes it.
     */
    int panelState;
    /**
     * Set while the startLineWriting or collapse animation runs; onSingleTapUp ignores taps while
     * it is true.
     */
    boolean animating = false;
    /**
     * Marks that a drag has begun, so moveLinePanel enters zoom mode only on its first call;
     * nothing in this class clears it.
     */
    boolean moving = false;
    /**
     * Scroll distance in pixels that LineGestureListener gathers until it exceeds touchSlop.
     */
    int scrollAccum;
    /**
     * Last raw touch coordinate on the active axis; 0 means no move has been seen since onDown.
     */
    float lastScrollPos;
    int toolMargin;
    /**
     * Two density-independent pixels converted to device pixels: the smallest accumulated drag
     * that resizes the panel.
     */
    int touchSlop;
    private int dragThreshold;
    GestureDetector gestureDetector;

    public LineDrawController(Context context, ViewGroup parent, boolean horizontal) {
        this.context = context;
        this.parent = parent;
        this.horizontal = horizontal;
        initViews();
    }

    public View findChild(int id) {
        return parent.findViewById(id);
    }

    /**
     * Records the content size, rebuilds panelBounds at the origin and passes the size to the
     * preview.
     */
    public void setSize(int w, int h) {
        panelWidth = w;
        panelHeight = h;
        panelBounds = new Rect(0, 0, panelWidth, panelHeight);
        previewView.setContentSize(panelWidth, panelHeight);
    }

    public void setDrawListener(ViewportListener listener) {
        lineDrawView.setListener(listener);
    }

    /**
     * Hides the panel and its handle, but leaves expanded and the other flags unchanged.
     */
    public void hideAll() {
        lineBoard.setVisibility(View.GONE);
        lineArea.setVisibility(View.GONE);
    }

    /**
     * A fully expanded panel is first animated back to two thirds through openPanel. The preview
     * is then hidden, the tow view closed and made unclickable, and the handle and switcher
     * disabled. Repeated calls do nothing until unlock.
     */
    public void lock() {
        if (!locked) {
            locked = true;
            if (expanded) {
                if (fullyExpanded) {
                    openPanel();
                }
                previewView.setVisibility(View.GONE);
                towView.close();
                towView.setClickable(false);
            }
            lineArea.setEnabled(false);
            switcherView.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses lock, but brings the preview and tow view back only if the panel is open.
     */
    public void unlock() {
        if (locked) {
            locked = false;
            if (expanded) {
                previewView.setVisibility(View.VISIBLE);
                towView.open();
                towView.setClickable(true);
            }
            lineArea.setEnabled(true);
            switcherView.setVisibility(View.VISIBLE);
        }
    }

    public void enterLineWriting() {
        if (!expanded) {
            startLineWriting();
        }
    }

    public void exitLineWriting() {
        if (expanded) {
            collapsePanel();
        }
    }

    public void scalePreview(float scale) {
        previewView.setIndicatorPosition(scale);
    }

    public void shiftPreview(float position) {
        previewView.setOffset(position);
    }

    /***
     * 滑动中间分割条的处理函数
     * @param delta
     */
    final void moveLinePanel(float delta) {
        //第一次接收到滑动事件，初始化各类参数
        if (!moving) {
            // First event of a drag: enter zoom mode on the line view once.
            moving = true;
            lineDrawView.beginZoom();
            CommonUtil.logInfo("PadDrawController", "moveLinePanel start");
        }

        //计算当前分割条位置
        RelativeLayout.LayoutParams linePanel = (RelativeLayout.LayoutParams) lineBoard.getLayoutParams();
        // A positive delta grows the line panel, and the draw group shrinks by the same amount.
        // Example with a panel size of 1000 and toolMargin 40: width 300 with delta 20 is below
        // 470, giving state 3 (1 if open); width 700 is above 656, giving 2 (4 if fully expanded);
        // widths in between give 5.
        if (horizontal) {
            // Normal resize: the old width is a real pixel size and the new one stays positive. A
            // shrink that would reach zero falls through and is ignored.
            if (linePanel.width > -delta && linePanel.width >= 0) {
                if (linePanel.width < getPanelSize() - toolMargin) {
                    if (linePanel.width < getPanelSize() / 2 - 10 - delta) {
                        panelState = expanded ? 1 : 3;
                    } else if (linePanel.width > getPanelSize() * 2 / 3 + 10 - delta) {
                        panelState = fullyExpanded ? 4 : 2;
                    } else {
                        panelState = 5;
                    }
                    linePanel.width += delta;
                    RelativeLayout.LayoutParams drawViewGroup = (RelativeLayout.LayoutParams) drawGroup.getLayoutParams();
                    drawViewGroup.width -= delta;
                    parent.requestLayout();
                } else if (delta < 0) {
                    linePanel.width = (int) (getPanelSize() - toolMargin + delta);
                    RelativeLayout.LayoutParams drawViewGroup = (RelativeLayout.LayoutParams) drawGroup.getLayoutParams();
                    drawViewGroup.width = (int) -delta;
                    RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) lineArea.getLayoutParams();
                    indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    indicatorParams.addRule(RelativeLayout.LEFT_OF, R.id.lineDrawBoard);
                    lineArea.setBackgroundResource(R.drawable.line_writing_handler_bg);
                    drawGroup.setVisibility(View.VISIBLE);
                    panelState = 4;
                    parent.requestLayout();
                }
            } else if (delta > 0) {
                linePanel.width = (int) delta;
                RelativeLayout.LayoutParams drawViewGroup = (RelativeLayout.LayoutParams) drawGroup.getLayoutParams();
                drawViewGroup.width = (int) (getPanelSize() - toolMargin - delta);
                RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) lineArea.getLayoutParams();
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                indicatorParams.addRule(RelativeLayout.LEFT_OF, R.id.lineDrawBoard);
                indicatorParams.alignWithParent = true;
                lineBoard.setVisibility(View.VISIBLE);
                panelState = 3;
                parent.requestLayout();
            }
        } else {

            // Same logic as the horizontal branch, applied to heights and the above/top rules.
            if (linePanel.height > -delta && linePanel.height >= 0) {
                if (linePanel.height < getPanelSize() - toolMargin) {
                    if (linePanel.height < getPanelSize() / 2 - 10 - delta) {
                        panelState = expanded ? 1 : 3;
                    } else if (linePanel.height > getPanelSize() * 2 / 3 + 10 - delta) {
                        panelState = fullyExpanded ? 4 : 2;
                    } else {
                        panelState = 5;
                    }
                    linePanel.height += delta;
                    RelativeLayout.LayoutParams drawViewGroup = (RelativeLayout.LayoutParams) drawGroup.getLayoutParams();
                    drawViewGroup.height -= delta;
                    parent.requestLayout();
                } else if (delta < 0) {
                    linePanel.height = (int) (getPanelSize() - toolMargin + delta);
                    RelativeLayout.LayoutParams drawViewGroup = (RelativeLayout.LayoutParams) drawGroup.getLayoutParams();
                    drawViewGroup.height = (int) -delta;
                    RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) lineArea.getLayoutParams();
                    indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    indicatorParams.addRule(RelativeLayout.ABOVE, R.id.lineDrawBoard);
                    lineArea.setBackgroundResource(R.drawable.line_writing_handler_bg);
                    drawGroup.setVisibility(View.VISIBLE);
                    panelState = 4;
                    parent.requestLayout();
                }
            } else if (delta > 0) {
                linePanel.height = (int) delta;
                RelativeLayout.LayoutParams drawViewGroup = (RelativeLayout.LayoutParams) drawGroup.getLayoutParams();
                drawViewGroup.height = (int) (getPanelSize() - toolMargin - delta);
                RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) lineArea.getLayoutParams();
                indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                indicatorParams.addRule(RelativeLayout.ABOVE, R.id.lineDrawBoard);
                indicatorParams.alignWithParent = true;
                lineBoard.setVisibility(View.VISIBLE);
                panelState = 3;
                parent.requestLayout();
            }
        }
    }

    /**
     * Inner size of the parent along the panel's axis. Example: a 1200 px wide parent with 20 px
     * padding on each side gives 1160.
     */
    final int getPanelSize() {
        return horizontal ? parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                : parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
    }

    /**
     * Opens the panel from its current size to half the panel size over 250 ms.
     * LineTransitionCallback anchors the handle when the animation starts and sets expanded when
     * it ends.
     */
    final void startLineWriting() {
        AnalyticsHelper.trackEvent(context, "EditNoteFragment",
                "Click Action", "EditNoteFragment Btn Start Line Writing", 0L);
        ActionCodeRecorder.record(3343);
        // The blocked load begun here is ended by LinePanelHideListener when the panel later
        // collapses.
        lineDrawView.beginBlockedLoad();
        lineDrawView.beginZoom();
        previewView.setVisibility(View.VISIBLE);
        towView.setOpenable(true);
        towView.open();
        RelativeLayout.LayoutParams linePanel = (RelativeLayout.LayoutParams) lineBoard.getLayoutParams();
        // Negative layout constants such as MATCH_PARENT clamp to 0, so the animation starts from
        // an empty panel.
        int scale = horizontal ? Math.max(0, linePanel.width) : Math.max(0, linePanel.height);
        LineWritingPanelResizer resizeAnim = new LineWritingPanelResizer(this, scale, getPanelSize() / 2);
        resizeAnim.setDuration(250);
        resizeAnim.setCallback(new LineTransitionCallback(this));
        resizeAnim.start2();
    }

    /**
     * Slides the handle to the parent's far inner edge and moves the board out by its own full
     * width or height, both over 250 ms. expanded stays true until LinePanelHideListener runs at
     * the end.
     */
    final void collapsePanel() {
        drawGroup.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.GONE);
        lineArea.setBackgroundResource(R.drawable.line_writing_handler_bg);
        TranslateAnimation areaAnim;
        TranslateAnimation panelAnim;
        if (horizontal) {
            // Distance from the handle's right edge to the parent's inner right edge.
            areaAnim = new TranslateAnimation(0, parent.getWidth() - parent.getPaddingRight() - lineArea.getRight(), 0, 0);
            panelAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                    1, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
        } else {
            areaAnim = new TranslateAnimation(0, 0, 0, parent.getHeight() - parent.getPaddingBottom() - lineArea.getBottom());
            panelAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
        }
        areaAnim.setDuration(250);
        panelAnim.setDuration(250);
        panelAnim.setAnimationListener(new LinePanelHideListener(this));
        lineBoard.startAnimation(panelAnim);
        lineArea.startAnimation(areaAnim);
        drawView.beginZoom();
        // Set after the animations start; taps are ignored until the hide listener clears it.
        animating = true;
    }

    /**
     * Animates the panel from its measured size to the full panel size minus toolMargin, with
     * LineWritingOpenCallback attached.
     */
    final void retractPanel() {
        LineWritingPanelResizer resizeAnim = new LineWritingPanelResizer(this, horizontal ? lineBoard.getWidth() : lineBoard.getHeight(), getPanelSize() - toolMargin);
        resizeAnim.setDuration(250);
        resizeAnim.setCallback(new LineWritingOpenCallback(this));
        resizeAnim.start2();
    }

    /**
     * Marks the panel open right away rather than in a callback, then animates it from its
     * measured size to two thirds of the panel size. lock uses this to pull a fully expanded panel
     * back.
     */
    final void openPanel() {
        expanded = true;
        lineDrawView.beginBlockedLoad();
        lineDrawView.beginZoom();
        previewView.setVisibility(View.VISIBLE);
        towView.setOpenable(true);
        towView.open();
        LineWritingPanelResizer resizeAnim = new LineWritingPanelResizer(this, horizontal ? lineBoard.getWidth() : lineBoard.getHeight(), getPanelSize() * 2 / 3);
        resizeAnim.setDuration(250);
        resizeAnim.setCallback(new LineWritingCloseCallback(this));
        resizeAnim.start2();
    }

    /**
     * Each id below must exist: the main views are found in parent, the line widgets inside
     * lineBoard.
     */
    private void initViews() {
        toolMargin = context.getResources().getDimensionPixelSize(R.dimen.line_tool_margin);
        // Two dp in pixels; for example, density 3.0 gives 6, making dragThreshold 18.
        touchSlop = (int) (2.0F * context.getResources().getDisplayMetrics().density);
        dragThreshold = touchSlop * 3;
        drawGroup = (NewDrawViewGroup) findChild(R.id.drawViewGroup);
        drawView = (NewMoveableDrawView) findChild(R.id.drawView);
        drawSettings = drawView.getElementCreator();
        lineArea = findChild(R.id.lineArea);
        switcherView = (ImageView) findChild(R.id.lineSwitcher);
        previewView = (PadLinePreView) findChild(R.id.lineDrawPreview);
        lineBoard = (ViewGroup) findChild(R.id.lineDrawBoard);
        lineDrawView = (NewMoveableDrawView) lineBoard.findViewById(R.id.lineDrawView);
        towView = (NewTowView) lineBoard.findViewById(R.id.lineTowView);
        scaleIndicator = (TextView) lineBoard.findViewById(R.id.lineScaleIndicator);
        enterButton = lineBoard.findViewById(R.id.lineEnter);
        horizontalScroll = (FastScrollView) lineBoard.findViewById(R.id.lineHorizontalScrollView);
        verticalScroll = (FastScrollView) lineBoard.findViewById(R.id.lineVerticalScrollView);
        lineDrawView.bindPeer(drawView);
        horizontalScroll.setThumbDrawable(R.drawable.horizontal_scrollbar);
        verticalScroll.setThumbDrawable(R.drawable.vertical_scrollbar);
        // Both scroll bars and the preview are given the line view's transform; the preview also
        // gets the main view's.
        horizontalScroll.setZoomState(lineDrawView.getTransform());
        verticalScroll.setZoomState(lineDrawView.getTransform());
        horizontalScroll.setOrientation(0);
        verticalScroll.setOrientation(1);
        previewView.setTransforms(drawView.getTransform(), lineDrawView.getTransform());
        bindListeners();
    }

    /**
     * Each listener receives this controller and works on its fields. The gesture detector is only
     * created here; this class does not feed it events.
     */
    private void bindListeners() {
        gestureDetector = new GestureDetector(context, new LineGestureListener(this));
        switcherView.setOnTouchListener(new LineWritingTouchListener(this));
        drawGroup.setSelectionListenerCallback(new LineWritingEngineListener(this));
        enterButton.setOnClickListener(new LineWritingRefreshListener(this));
        towView.setStateListener(new LineWritingLineToggleListener(this));
        towView.setHandleVisible(false);
        // The tow view starts open with its handle hidden.
        towView.open();
        towView.setLayoutListener(new LineWritingRectListener(this));
        lineDrawView.setTouchListener(new LineWritingZoomListener(this));
        lineDrawView.setScaleListener(new LineWritingMatrixListener(this));
        lineDrawView.setSizeListener(new LineWritingVisibleRectListener(this));
        horizontalScroll.setScrollListener(new HorizontalScrollListener(this));
        verticalScroll.setScrollListener(new VerticalScrollListener(this));
        previewView.setListener(new LinePreviewMoveListener(this));
    }
}
