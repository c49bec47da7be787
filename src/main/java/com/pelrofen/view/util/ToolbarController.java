/*
 * Drives a nine-slot note toolbar. Slot 0 toggles the toolbar through a click listener; slots 1 to
 * 8 are handled here by touch. A touch-down on the pen, eraser, photo, record or paper slot
 * selects it, deselects the other slots and previews its popup in mode 1. A quick tap or a drag
 * toward the popup's side then shows the popup in mode 2, and a release closes any popup that is
 * not in mode 2. Popups come from the ToolbarViewProvider, are cached per slot and are anchored
 * beside their button. toggleToolbar slides buttons 1 to 8 in or out and flips the expanded flag
 * that gates touch handling.
 */
package com.pelrofen.view.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.hosecar.trainsimulate.R;
import com.pelrofen.log.SLog;

public class ToolbarController implements View.OnTouchListener {

    private final static String TAG = "ActionBarUtil";

    /**
     * The slot whose popup was last opened by showPopup or by a touch-down selection.
     * hideActivePopup and the font slot's touch-down close that slot's popup.
     */
    private int activeIndex;

    /**
     * ACTION_UP while a press can still count as a tap, ACTION_MOVE once the finger passes
     * touchSlop, and ACTION_DOWN again after each release.
     */
    private int touchAction;

    /**
     * The last raw position seen, updated on every move. Drag-to-show therefore compares
     * successive events, not the distance from the down point.
     */
    private float touchX;

    private float touchY;

    /**
     * The raw down position, compared with touchSlop to tell a tap from a move.
     */
    private float downX;

    private float downY;

    /**
     * Presses that last 1000 ms or longer are not treated as taps on release.
     */
    private long touchDownTime;

    /**
     * Stops one drag from showing the same popup again on every later move; cleared on release.
     */
    private boolean dragShown = false;

    /**
     * Set when a touch-down newly selects a button. A reselect with byTouch false consumes it, so
     * a pen or eraser tap that just selected the button does not also open its popup on release.
     */
    private boolean selectedByTouch = false;

    /**
     * Set when a touch-down on an already selected button comes within 50 ms of lastShowTime. The
     * next reselect with byTouch false consumes it and skips showing the popup.
     */
    private boolean justShowing = false;

    /**
     * While this is false, onTouch ignores every button.
     */
    private boolean expanded = true;

    /**
     * Popups keyed by slot, filled by createPopup and reused. Any slot whose content view comes
     * back null never gets an entry; slots 0, 4, 7 and 8 have no case in createPopup, so they
     * always come back null.
     */
    private SparseArray<SlidingPopupWindow> popupCache = new SparseArray<SlidingPopupWindow>();

    private ViewGroup parentView;

    ToolbarViewProvider popupProvider;

    /**
     * Indexed by slot number, the same numbers indexForId returns; slot 0 is the mode button.
     */
    ImageView[] toolButtons;

    ViewGroup toolPanel;

    private int touchSlop;

    /**
     * When true, popups are anchored with an x offset of the button's width and a y offset of
     * minus its height, and buttons slide along the y axis. Otherwise popups use no offset and
     * buttons slide along the x axis.
     */
    private boolean vertical;

    /**
     * One instance serves all eight slide-out animations, so its end handler runs once per button.
     */
    private Animation.AnimationListener collapseListener = new ToolbarCollapseListener(this);

    private Animation.AnimationListener expandListener = new ToolbarExpandListener(this);

    /**
     * Compared with the current time on a touch-down of an already selected button; a gap under 50
     * ms sets justShowing.
     */
    long lastShowTime;

    public ToolbarController(ViewGroup view, ToolbarViewProvider popupProvider, boolean expanded,
            boolean vertical) {
        this.parentView = view;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // initViews runs before popupProvider is assigned. It does not use the provider, and it
        // must run before any code below touches toolButtons.
        initViews();
        this.popupProvider = popupProvider;
        toolButtons[0].bringToFront();
        this.expanded = expanded;
        this.vertical = vertical;
        // Starting collapsed applies the same look that the collapse listener sets at the end of a
        // slide-out.
        if (!expanded) {
            toolButtons[0].setImageResource(R.drawable.ic_go_edit);
            toolButtons[0].setBackgroundDrawable(null);
            toolPanel.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void initViews() {
        toolPanel = (ViewGroup) parentView.findViewById(R.id.linearLayout_panel);
        // Nine slots; each array index is the tool id used throughout this class.
        toolButtons = new ImageView[9];
        toolButtons[4]
                = (ImageView) parentView.findViewById(R.id.imageView_font);
        toolButtons[6] = (ImageView)
                parentView.findViewById(R.id.imageView_background);
        toolButtons[0] = (ImageView)
                parentView.findViewById(R.id.imageView_chagemode);
        toolButtons[2] = (ImageView)
                parentView.findViewById(R.id.imageView_erase);
        toolButtons[1] = (ImageView)
                parentView.findViewById(R.id.imageView_pencil);
        toolButtons[3] = (ImageView)
                parentView.findViewById(R.id.imageView_photo);
        toolButtons[8] = (ImageView)
                parentView.findViewById(R.id.imageView_redo);
        toolButtons[7] = (ImageView)
                parentView.findViewById(R.id.imageView_undo);
        toolButtons[5] = (ImageView)
                parentView.findViewById(R.id.imageView_voice);
        // Slot 0 is left out and gets a click listener instead, so onTouch never sees the mode
        // button.
        for (int i = 1; i < 9; i++) {
            toolButtons[i].setOnTouchListener(this);
        }
        toolButtons[0].setOnClickListener(
                new ToolbarClickListener(this));
        refreshIcons();
    }

    public void refreshIcons() {
        toolButtons[1]
                .setImageResource(R.drawable.toolbar_ballpen);
        toolButtons[5]
                .setImageResource(R.drawable.toolbar_record);
    }

    /**
     * Returns the cached popup for toolId, building it on first use, or null when the slot has no
     * content view.
     */
    public PopupWindow getPopup(int toolId) {
        return createPopup(toolId);
    }

    private SlidingPopupWindow createPopup(int toolId) {
        // A cache hit returns the existing popup as it is: its size and content are set only on
        // the first build.
        SlidingPopupWindow adapter = popupCache.get(toolId);
        if (adapter == null) {
            Context context = parentView.getContext();
            View contentView = null;
            int popupWidth = 300;
            int popupHeight = 500;

            switch (toolId) {
                case 3:
                    contentView = popupProvider.createImageView(parentView);
                    popupWidth = context.getResources().getDimensionPixelOffset(
                            R.dimen.image_tool_width);
                    popupHeight = context.getResources().getDimensionPixelOffset(
                            R.dimen.image_tool_height);
                    break;
                case 2:
                    contentView = popupProvider.createEraserView(parentView);
                    popupWidth = context.getResources().getDimensionPixelOffset(
                            R.dimen.eraser_tool_width);
                    popupHeight = context.getResources().getDimensionPixelOffset(
                            R.dimen.eraser_tool_height);
                    break;
                case 1:
                    contentView = popupProvider.createPenView(parentView);
                    popupWidth = context.getResources().getDimensionPixelOffset(
                            R.dimen.pen_tool_width);
                    popupHeight = context.getResources().getDimensionPixelOffset(
                            R.dimen.pen_tool_height);
                    break;
                case 5:
                    contentView = popupProvider.createRecordView(parentView);
                    popupWidth = context.getResources().getDimensionPixelOffset(
                            R.dimen.record_tool_width);
                    popupHeight = context.getResources().getDimensionPixelOffset(
                            R.dimen.record_tool_height);
                    break;
                case 6:
                    contentView = popupProvider.createPaperView(parentView);
                    popupWidth = context.getResources().getDimensionPixelOffset(
                            R.dimen.paper_tool_width);
                    popupHeight = context.getResources().getDimensionPixelOffset(
                            R.dimen.paper_tool_height);
                    break;
            }
            // Slots without a case end here, as does a provider that returns null. Nothing is
            // cached, so a later call tries again.
            if (contentView == null) {
                return null;
            }

            int imageSize = context.getResources().getDimensionPixelOffset(
                    R.dimen.popup_cache_img_size);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(popupWidth,
                    popupHeight);
            adapter = new SlidingPopupWindow(context, popupWidth, popupHeight);
            // Vertical layout passes imageSize as the first size and the popup height as the
            // second; horizontal layout passes the popup width first and imageSize second. Both
            // layouts then pass the full popup width and height.
            if (vertical) {
                params.leftMargin = toolButtons[toolId].getRight() + toolPanel.getLeft();
                params.topMargin = toolButtons[toolId].getTop() + toolPanel.getTop();
                adapter.setContent(context, contentView, toolId, imageSize, params.height,
                        popupWidth, popupHeight);
            } else {
                params.leftMargin = toolButtons[toolId].getLeft() + toolPanel.getLeft();
                params.topMargin = toolButtons[toolId].getBottom() + toolPanel.getTop();
                adapter.setContent(context, contentView, toolId, params.width, imageSize, popupWidth,
                        popupHeight);
            }
            adapter.setOnDismissListener(new ToolbarDismissListener(this, adapter, toolId));
            // Animation style 0 leaves the window without a built-in animation; showing and
            // dismissing are animated through showAnimated and the popup's own dismiss handling.
            adapter.setAnimationStyle(0);
            popupCache.put(toolId, adapter);
        }
        return adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int toolId = indexForId(v.getId());
        // Unknown ids and a collapsed toolbar still consume the event, so nothing beneath the
        // button reacts to it.
        if (toolId < 0) {
            return true;
        }
        if (!expanded) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onButtonDown(toolId, event);
                break;
            case MotionEvent.ACTION_MOVE:
                onButtonMove(toolId, event);
                break;
            case MotionEvent.ACTION_UP:
                onButtonUp(toolId, event);
                break;
            default:
                break;
            
        }
        // Always true, so the button keeps receiving the rest of its gesture after ACTION_DOWN.
        return true;
    }

    /**
     * Scans slots 0 to 8 in order and returns the first slot whose popup is showing, or -1 if none
     * is.
     */
    public int findShowingPopup() {
        for (int i = 0; i < 9; i++) {
            SlidingPopupWindow adapter = popupCache.get(i);
            if (adapter != null && adapter.isShowing()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Closes only the popup of activeIndex; other popups that are showing stay open.
     */
    public void hideActivePopup() {
        SlidingPopupWindow popup = popupCache.get(activeIndex);
        if (popup != null) {
            popup.finishDismiss();
        }
    }

    /**
     * Opens the popup in mode 2, which onButtonUp leaves open. toolId must be a slot that has a
     * content view, since createPopup returns null for the others.
     */
    public void showPopup(int toolId) {
        SlidingPopupWindow popup = createPopup(toolId);
        activeIndex = toolId;
        if (vertical) {
            ImageView button = toolButtons[toolId];
            popup.showAnimated(2, button, button.getWidth(), -button.getHeight(), 0);
            popupProvider.onPopupShown(popup, toolId);
        } else {
            popup.showAnimated(2, toolButtons[toolId], 0, 0, 0);
            popupProvider.onPopupShown(popup, toolId);
        }
    }

    private void onButtonDown(int toolId, MotionEvent event) {
        touchDownTime = System.currentTimeMillis();
        // The press starts as a possible tap; onButtonMove changes it to ACTION_MOVE once the
        // finger moves past touchSlop.
        touchAction = MotionEvent.ACTION_UP;
        touchX = event.getRawX();
        touchY = event.getRawY();
        downX = touchX;
        downY = touchY;

        // Pen and eraser select the slot and preview the popup without the early return. Photo,
        // record and paper return early if their popup is already showing. Font selects the slot
        // with no popup and closes the active popup. Undo, redo and any other slot only show as
        // pressed.
        if (toolId == 2 || toolId == 1) {
            handleTouchDownSelected(toolId, true, false);
        } else if (toolId == 3 || toolId == 5
                || toolId == 6) {
            handleTouchDownSelected(toolId, true, true);
        } else if (toolId == 4) {
            handleTouchDownSelected(toolId, false, true);
            SlidingPopupWindow popup = popupCache.get(activeIndex);
            if (popup != null) {
                popup.finishDismiss();
            }
        } else {
            toolButtons[toolId].setPressed(true);
        }
    }

    private void onButtonMove(int toolId, MotionEvent event) {
        // Once the press counts as a move it stays a move until release.
        if (touchAction != MotionEvent.ACTION_MOVE) {
            if (Math.abs(event.getRawY() - downY) > touchSlop
                    || Math.abs(event.getRawX() - downX) > touchSlop) {
                touchAction = MotionEvent.ACTION_MOVE;
            }
        }
        SlidingPopupWindow popup = popupCache.get(toolId);
        // Only a popup still in mode 1 is promoted by dragging. The drag must exceed 10 px between
        // two successive events: to the right when vertical, downward otherwise. Example: touchY
        // 200 then 212 gives 12 > 10, so the popup is shown in mode 2.
        if (popup != null && !dragShown && popup.getMode() == 1) {
            if (vertical) {
                if ((event.getRawX() - touchX) > 10.0f) {
                    ImageView imageView = toolButtons[toolId];
                    popup.showAnimated(2, imageView, imageView.getWidth(),
                            -imageView.getHeight(), 0);
                    popupProvider.onPopupShown(popup, toolId);
                    dragShown = true;
                }
            } else {
                if ((event.getRawY() - touchY) > 10.0f) {
                    popup.showAnimated(2, toolButtons[toolId], 0, 0, 0);
                    popupProvider.onPopupShown(popup, toolId);
                    dragShown = true;
                }
            }
        }
        touchX = event.getRawX();
        touchY = event.getRawY();
    }

    private void onButtonUp(int toolId, MotionEvent event) {
        toolButtons[toolId].setPressed(false);
        // A tap lasts under 1000 ms with no move past the slop. Example: a first pen tap selects
        // and previews the popup, handleReselect then consumes selectedByTouch, and the popup is
        // closed below. A second tap opens it in mode 2, where it stays. Photo, record and paper
        // pass byTouch true, so their first tap already opens the popup.
        if (System.currentTimeMillis() - touchDownTime < 1000
                && touchAction == MotionEvent.ACTION_UP) {
            if (toolId == 2 || toolId == 1) {
                handleReselect(toolId, true, false);
            } else if (toolId == 6 || toolId == 3
                    || toolId == 5) {
                handleReselect(toolId, true, true);
            } else if (toolId == 7 || toolId == 8) {
                popupProvider.onToolClick(toolButtons[toolId]);
            }
        }
        // The popup is dismissed unless there is none, it is already dismissing, or it was opened
        // in mode 2.
        if (popupCache.get(toolId) == null || popupCache.get(toolId).isDismissing()
                || popupCache.get(toolId).getMode() == 2) {
            
        } else {
            popupCache.get(toolId).dismiss();
        }
        dragShown = false;
        // ACTION_DOWN is neither the tap nor the move value, so the previous gesture leaves no
        // state behind.
        touchAction = MotionEvent.ACTION_DOWN;
    }

    private void handleReselect(int toolId, boolean selectAndShow, boolean byTouch) {
        // Only a button that is already selected can have its popup reopened.
        if (!toolButtons[toolId].isSelected()) {
            return;
        }
        // A touch-down that just selected this button claims the release, and the flag is cleared
        // so the next tap opens the popup.
        if (!byTouch && selectedByTouch) {
            selectedByTouch = false;
            return;
        }
        if (!selectAndShow) {
            return;
        }
        if (justShowing && !byTouch) {
            justShowing = false;
            return;
        }
        // The popup is normally cached already by the touch-down, but createPopup builds it if it
        // is not.
        SlidingPopupWindow popup = popupCache.get(toolId);
        if (popup == null) {
            popup = createPopup(toolId);
        }
        if (vertical) {
            ImageView button = toolButtons[toolId];
            popup.showAnimated(2, button, button.getWidth(), -button.getHeight(), 0);
            popupProvider.onPopupShown(popup, toolId);
        } else {
            popup.showAnimated(2, toolButtons[toolId], 0, 0, 0);
            popupProvider.onPopupShown(popup, toolId);
        }
        selectedByTouch = false;
    }

    private void handleTouchDownSelected(int toolId, boolean selectAndShow, boolean toggle) {
        SLog.i(TAG, "ToolbarController touchDownSelectedButton");
        // createPopup returns null for slot 4. The code below only uses the popup when
        // selectAndShow is true, which no caller passes for slot 4, or after a null check.
        SlidingPopupWindow popup = createPopup(toolId);
        if (toggle && popup != null && popup.isShowing()) {
            return;
        }
        // A new selection sets selectedByTouch, tells the provider about the click, clears the
        // other slots and previews the popup in mode 1 with 250 as the last showAnimated argument.
        if (!toolButtons[toolId].isSelected()) {
            selectedByTouch = true;
            toolButtons[toolId].setSelected(true);
            popupProvider.onToolClick(toolButtons[toolId]);
            deselectOthers(toolId);
            if (selectAndShow) {
                activeIndex = toolId;
                if (vertical) {
                    ImageView view = toolButtons[toolId];
                    popup.showAnimated(1, view, view.getWidth(), -view.getHeight(), 250);
                } else {
                    popup.showAnimated(1, toolButtons[toolId], 0, 0, 250);
                }
            }
        } else {
            // The button is already selected. Within 50 ms of lastShowTime, justShowing is flagged
            // instead of showing the preview again.
            if ((System.currentTimeMillis() - lastShowTime < 50)) {
                justShowing = true;
                SLog.i(TAG, "ToolbarController isJustShowing");
            } else {
                if (popup != null) {
                    if (vertical) {
                        ImageView view = toolButtons[toolId];
                        popup.showAnimated(1, view, view.getWidth(), -view.getHeight(),
                                250);
                    } else {
                        popup.showAnimated(1, toolButtons[toolId], 0, 0, 250);
                    }
                }
            }
        }
    }
    /**
     * Passing -1 matches no slot, so every selected button is cleared and its popup closed, which
     * is how toggleToolbar uses it.
     */
    private void deselectOthers(int toolId) {
        for (int i = 0; i < 9; i++) {
            if (i != toolId && toolButtons[i].isSelected()) {
                toolButtons[i].setSelected(false);
                SlidingPopupWindow adapter = popupCache.get(i);
                if (adapter != null) {
                    adapter.finishDismiss();
                }
            }
        }
    }

    public void toggleToolbar() {
        final int distance = toolButtons[0].getLeft() - toolButtons[0].getWidth();
        if (expanded) {
            // On collapse, selections and popups are cleared before the buttons slide away.
            deselectOthers(-1);
            hideActivePopup();
            for (int i = 1; i < 9; i++) {
                int left = toolButtons[i].getLeft() - distance;
                Animation animation = createSlideOutAnimation(toolButtons[i]);
                toolButtons[i].startAnimation(animation);
            }
            // expanded flips as soon as the animations start, not when they end, so onTouch
            // ignores buttons straight away.
            expanded = false;
        } else {
            // The panel must be visible before the slide-in starts, because the collapse listener
            // left it INVISIBLE.
            toolPanel.setVisibility(View.VISIBLE);
            toolButtons[0].setImageResource(R.drawable.ic_go_view);
            if (!vertical) {
                toolButtons[0].setBackgroundResource(R.drawable.toolbar_bg);
            }
            for (int i = 1; i < 9; i++) {
                Animation animation = createSlideInAnimation(toolButtons[i]);
                toolButtons[i].startAnimation(animation);
            }
            expanded = true;
        }
    }

    /**
     * The button starts offset back by the panel's position plus its own position, which is the
     * parent's top or left edge, and moves to its place over 350 ms. Example: a panel top of 40
     * and a button top of 120 start the button 160 px up.
     */
    private Animation createSlideInAnimation(View view) {
        TranslateAnimation animation;
        int distance;
        if (vertical) {
            int offset = toolPanel.getTop();
            distance = offset + view.getTop();
            animation = new TranslateAnimation(0.0f, 0.0f, -distance, 0.0f);
            animation.setAnimationListener(expandListener);
            animation.setDuration(350);
        } else {
            int offset = toolPanel.getLeft();
            distance = offset + view.getLeft();
            animation = new TranslateAnimation(-distance, 0.0f, 0.0f, 0.0f);
            animation.setAnimationListener(expandListener);
            animation.setDuration(350);
        }
        return animation;
    }

    /**
     * The mirror of the slide-in: the button moves from its place to the parent's top or left edge
     * over 350 ms, and each end notifies collapseListener.
     */
    private Animation createSlideOutAnimation(View view) {
        TranslateAnimation animation;
        int distance;
        if (vertical) {
            int offset = toolPanel.getTop();
            distance = offset + view.getTop();
            animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -distance);
            animation.setDuration(350);
            animation.setAnimationListener(collapseListener);
        } else {
            int offset = toolPanel.getLeft();
            distance = offset + view.getLeft();
            animation = new TranslateAnimation(0.0f, -distance, 0.0f, 0.0f);
            animation.setDuration(350);
            animation.setAnimationListener(collapseListener);
        }
        return animation;
    }

    /**
     * Maps a view id to its slot number. Any other id gives -1, which onTouch ignores.
     */
    private int indexForId(int id) {
        int toolId = -1;
        switch (id) {
            case R.id.imageView_background:
                toolId = 6;
                break;
            case R.id.imageView_undo:
                toolId = 7;
                break;
            case R.id.imageView_redo:
                toolId = 8;
                break;
            case R.id.imageView_pencil:
                toolId = 1;
                break;
            case R.id.imageView_erase:
                toolId = 2;
                break;
            case R.id.imageView_photo:
                toolId = 3;
                break;
            case R.id.imageView_voice:
                toolId = 5;
                break;
            case R.id.imageView_chagemode:
                toolId = 0;
                break;
            case R.id.imageView_font:
                toolId = 4;
                break;
        }
        return toolId;
    }

}
