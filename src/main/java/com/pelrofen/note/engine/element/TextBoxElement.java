package com.pelrofen.note.engine.element;

import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's root text box: the text element that covers the whole page and stays on it when
 * the other elements are taken out.
 */
public class TextBoxElement extends TextElement {

    public TextBoxElement(DrawList drawList) {
        super(drawList);
    }

    public TextBoxElement(JSONObject json, DrawList drawList, String dataPath) throws JSONException {
        super(json, drawList, dataPath);
    }

    /** Page furniture: a tap on the page does not select it. */
    @Override
    public boolean isResizable() {
        return false;
    }

    /** Each PageDrawList makes its own root text box, so the page saves none. */
    @Override
    public void writeJson(JSONObject json, Object owner, String dataPath) {
    }

    @Override
    public void writeStreamTo(JsonWriter writer, Object owner, String dataPath) {
    }
}
