/*
 * Screen for drawing on a single note page. onCreate builds a Document with one white 522 by 722
 * RenderedPage, binds that page to the MotoDrawView and DrawViewGroup, selects a black pen and
 * wires the toolbar buttons to listeners that are each given this activity. Saving, loading,
 * picture insertion and onStop all share the document field and the draw view's history manager,
 * each reading or resetting them.
 */
package com.pelrofen.note.engine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.document.RenderedPage;
import com.pelrofen.note.engine.element.PenTool;
import com.pelrofen.note.engine.element.PictureTool;
import com.pelrofen.note.engine.element.ToolManager;
import com.pelrofen.note.engine.shading.ImageShading;
import com.pelrofen.note.engine.view.DrawState;
import com.pelrofen.note.engine.view.DrawViewGroup;
import com.pelrofen.note.engine.view.MotoDrawView;

import java.io.File;
import java.io.IOException;

public class NoteActivity extends BaseActivity {
    MotoDrawView drawView;
    Document document;
    ToolManager pageManager;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(LayoutIds.layoutId);
        // The note is stored as "testfile", the same name loadDocument reads back. The current
        // time in milliseconds is passed as the third argument.
        document = new Document("test", "testfile", System.currentTimeMillis());
        Page thePage = new RenderedPage(document, 522, 722);
        // A white paper, which the page needs to be saved.
        thePage.applyShading(new ImageShading(0, 0, 0, 0, 0, Color.WHITE));
        NoteUtils.logInfo("FileManager", "onceate document:" + document
                                         + " page:" + thePage);
        drawView = (MotoDrawView)findViewById(ResourceIds.drawView);
        // The draw view is given the page's draw list and the group below is given the page
        // itself, both before the page is added to the document and made current at index 0.
        drawView.loadDocument(thePage.getDrawList());
        drawView.setEditMode(DrawState.EDIT);
        drawView.lockMatrix();
        drawView.setLayoutListener(new NoteScrollListener(this));
        DrawViewGroup drawGroup =
                (DrawViewGroup)findViewById(ResourceIds.drawViewGroup);
        drawGroup.setPage(thePage);
        document.addPage(thePage);
        document.setCurrentPageIndex(0);
        // setMode(0) returns the active tool, which is cast to PenTool, so mode 0 must yield a
        // pen. The colour 0xff000000 is opaque black in ARGB.
        pageManager = drawView.getElementCreator();
        ((PenTool)pageManager.setMode(0)).configure(4,
                                                      0xff000000, 5.0F,
                                                      255);
        findViewById(ResourceIds.editStateButton).setOnClickListener(new EditStateCallback(this));
        findViewById(ResourceIds.penSettingButton).setOnClickListener(new PenSettingClickListener(this));

        findViewById(ResourceIds.eraseButton).setOnClickListener(new EraseClickListener(this));
        findViewById(ResourceIds.blackPenLargeButton).setOnClickListener(new BlackPenLargeListener(this));
        findViewById(ResourceIds.blackPenSmallButton).setOnClickListener(new BlackPenSmallListener(this));
        findViewById(ResourceIds.redPenButton).setOnClickListener(new RedPenListener(this));
        findViewById(ResourceIds.blackPenMediumButton).setOnClickListener(new BlackPenMediumListener(this));

        findViewById(ResourceIds.editModeView).setOnClickListener(new EditModeListener(this));
        findViewById(ResourceIds.viewModeButton).setOnClickListener(new ViewModeClickListener(this));
        findViewById(ResourceIds.firstPageButton).setOnClickListener(new FirstPageClickListener(this));
        findViewById(ResourceIds.noteButton).setOnClickListener(new NoteClickListener(this));
        findViewById(ResourceIds.undoButton).setOnClickListener(new UndoClickListener(this));
        findViewById(ResourceIds.redoButton).setOnClickListener(new RedoClickListener(this));
        findViewById(ResourceIds.layerListButton).setOnClickListener(new LayerListClickListener(this));

        Button mEditButton = (Button)findViewById(ResourceIds.editButton);
        mEditButton.setOnClickListener(new EditModeClickListener(this));

        drawView.getHistoryManager().setOnChangedListener(new ButtonStateListener(this));

    }

    public void saveDocument() {
        NoteUtils.logInfo("FileManager", "onsave document:" + document);
        // Hands the current document object to NoteFileStore to be written.
        NoteFileStore.saveNote(document);
    }

    public void loadDocument() {
        // Replaces the document field with the note stored as "testfile", then clears the draw
        // view's history.
        document = NoteFileStore.loadNote("testfile");
        drawView.getHistoryManager().reset();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // Request code 1 is the image pick. The returned Uri is resolved to a local JPEG path,
            // and the result is dropped when that gives null.
            case 1:
                String filePath = getPathFromUri(data.getData());
                if (filePath == null) {
                    break;
                }
                // Mode 1 is selected before the current factory is read, and that factory is then
                // cast to PictureTool.
                pageManager.setMode(1);
                PictureTool pictureFactory = (PictureTool) pageManager.getCurrentFactory();
                try {
                    // The picked file is copied by NoteFileStore, and the copy's path is set with
                    // 0.0F and null bounds. If copying throws IOException, the trace is printed
                    // and no element is drawn.
                    pictureFactory.setFilePathWithBounds(
                        NoteFileStore.copyFile(new File(filePath)), 0.0F, null);
                    drawView.drawNewElementAndSelect2();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NoteUtils.logInfo("BaseActivity", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undo history is cleared each time the activity stops, so edits made before leaving
        // cannot be undone after returning.
        drawView.getHistoryManager().reset();
    }
}
