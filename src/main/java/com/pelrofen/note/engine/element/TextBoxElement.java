package com.pelrofen.note.engine.element;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's root text box: the text element that covers the whole page and stays on it when
 * the other elements are taken out.
 */
public class TextBoxElement extends TextElement {

    /**
     * Built from the draw list alone, with TextElement's defaults.
     */
    public TextBoxElement(DrawList drawList) {
        super(drawList);
    }

    /**
     * Reads a saved root text box; a bad JSON field throws rather than being skipped.
     */
    public TextBoxElement(JSONObject json, DrawList drawList, String dataPath) throws JSONException {
        super(json, drawList, dataPath);
    }

    /** Page furniture: a tap on the page does not select it. */
    @Override
    public boolean isResizable() {
        return false;
    }
}
