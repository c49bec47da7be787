package com.pelrofen.note.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelrofen.note.engine.document.Page;

/**
 * A board: the layout that holds a draw view with its selection frame and text editor, and shows
 * one page in them. Subclasses find their views when they are inflated.
 */
public abstract class DrawViewGroup extends RelativeLayout {
    DrawView drawView;
    ElementSelectView selectView;
    TextEditor textEditor;
    EditText editText;
    View textContainer;
    View panelView;
    Page page;
    boolean scaling;
    int pastLineNum;
    int currentLineNum;
    final ScreenInfo screenInfo = new ScreenInfo();

    public DrawViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the page: its draw list goes to the draw view. */
    public void setPage(Page page) {
        this.page = page;
        // drawView must already be set, by the subclass at inflation, before a page is shown.
        drawView.loadDocument(page.getDrawList());
    }

    /** Where the board stands on the screen, for the line calculations. */
    class ScreenInfo {
        int getRealScreenHeight() {
            return getResources().getDisplayMetrics().heightPixels;
        }

        float getRealScreenWidth() {
            return getResources().getDisplayMetrics().widthPixels;
        }

        /**
         * Only the y of the board's top-left corner on the screen; the x is dropped.
         */
        int getGlobalRect() {
            int[] location = new int[2];
            getLocationOnScreen(location);
            return location[1];
        }
    }
}
