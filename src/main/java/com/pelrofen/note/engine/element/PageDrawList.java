/*
 * Draw list for a whole page that always starts with a text box covering the full page.
 * extractElements pulls every element except backgrounds and text boxes out of the list. readJson
 * builds elements from a "draw-element" array according to their type.
 */
package com.pelrofen.note.engine.element;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.document.Page;

public class PageDrawList extends DrawList{

    private DrawElement rootTextBox;
    private DrawMode mode;

    /**
     * The root text box is sized from the page's width and height and added before any loaded
     * element.
     */
    public PageDrawList(Page page) {
        super(page);

        rootTextBox = new TextBoxElement(this);
        NoteUtils.logInfo("MotoDrawList", "page width:" + page.getWidth());

        rootTextBox.setRect(0, 0, page.getWidth(), page.getHeight());

        this.addElement(rootTextBox, false);
    }

    public TextBoxElement getRootTextBox() {
        return (TextBoxElement) rootTextBox;
    }

    public void setTextMode(boolean textMode) {
        if (textMode) {
            this.mode = DrawMode.TEXT;
        } else {
            this.mode = DrawMode.INK;
        }
    }

    @Override
    public List<DrawElement> extractElements(boolean isAll, boolean isCutOff) {
        List<DrawElement> selectElements = new ArrayList<>();

        // Walks backwards so that remove(i) never shifts an element not yet visited, which puts
        // the result in reverse list order. For example, [text box, stroke A, picture B] returns
        // [B, A] and leaves [text box].
        for (int i = elements.size() - 1; i >= 0; i--) {
            DrawElement element = elements.get(i);
            if (element instanceof BackgroundElement == false && element instanceof TextBoxElement == false) {
                selectElements.add(elements.remove(i));
            }
        }
        // Only a cut announces the change.
        if (isCutOff) {
            notifyChanged();
        }
        return selectElements;
    }

    @Override
    public void readJson(JSONObject obj, Object parent, String dataPath) throws JSONException {
        JSONArray elements = obj.getJSONArray("draw-element");

        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.getJSONObject(i);
            String type = element.getString("type");

            // Types match case-insensitively, and any other type is skipped without error.
            if (type.equalsIgnoreCase("picture")) {
                this.addElement(new PictureElement(element, this, dataPath), false);
            } else if (type.equalsIgnoreCase("stroke")) {
                this.addElement(new InkStroke(element, this, dataPath), false);
            } else if (type.equalsIgnoreCase("text-box")) {
                this.addElement(new TextBoxElement(element, this, dataPath), false);
            } else if (type.equalsIgnoreCase("eraser")) {
                this.addElement(new EraserPathElement(element, this, dataPath), false);
            }
        }
        logElements();
    }

}
