/*
 * Gives engine code a set of view ids copied from the app's generated R class, so the engine looks
 * views up by these names and not by R directly. Some fields share an id, so two names can reach
 * one view.
 */
package com.pelrofen.note.engine;

import com.hosecar.trainsimulate.R;

/**
 * The view ids the engine looks up. The demo's names and the boards' names point at the same
 * views where they name one thing.
 */
public final class ResourceIds {
    public static final int drawView = R.id.drawView;
    /**
     * Holds the same id as drawView, so a lookup under either name finds the same view.
     */
    public static final int draw_view = R.id.drawView;
    public static final int drawViewGroup = R.id.drawViewGroup;
    public static final int select_view = R.id.selectView;
    /**
     * edit_text and text_editor are two different ids, not a shared pair.
     */
    public static final int edit_text = R.id.editText;
    public static final int text_editor = R.id.textEditor;
    public static final int status_text = R.id.statusText;
    public static final int toolbar_button = R.id.toolbarButton;
    public static final int tow_view = R.id.towView;
    public static final int horizontal_scroll = R.id.horizontalScroll;
    public static final int vertical_scroll = R.id.verticalScroll;
    public static final int editStateButton = R.id.editStateButton;
    public static final int penSettingButton = R.id.penSettingButton;
    public static final int eraseButton = R.id.eraseButton;
    public static final int blackPenLargeButton = R.id.blackPenLargeButton;
    public static final int blackPenSmallButton = R.id.blackPenSmallButton;
    public static final int blackPenMediumButton = R.id.blackPenMediumButton;
    public static final int redPenButton = R.id.redPenButton;
    public static final int editModeView = R.id.editModeView;
    public static final int viewModeButton = R.id.viewModeButton;
    public static final int firstPageButton = R.id.firstPageButton;
    public static final int noteButton = R.id.noteButton;
    public static final int undoButton = R.id.undoButton;
    public static final int redoButton = R.id.redoButton;
    /**
     * undo and redo hold the same ids as undoButton and redoButton, so either pair of names finds
     * the same two buttons.
     */
    public static final int undo = R.id.undoButton;
    public static final int redo = R.id.redoButton;
    public static final int layerListButton = R.id.layerListButton;
    public static final int editButton = R.id.editButton;
}
