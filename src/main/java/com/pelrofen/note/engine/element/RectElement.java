/*
 * Named property holding an android Rect under the name 'Rect'. It is saved as left, top, width
 * and height keys and read back from the JSONObject form by adding width and height to the origin.
 * copy gives an independent Rect, and equality compares the stored Rect values.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Rect;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pelrofen.note.engine.NoteUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RectElement extends NamedValue {

    public RectElement(int left, int top, int right, int bottom) {
        this(new Rect(left, top, right, bottom));
    }

    /**
     * The given Rect is stored as is, so later changes to it show in this property.
     */
    public RectElement(Rect initValue) {
        value = initValue;
        name = "Rect";
    }

    public RectElement(JSONObject object, DrawElement owner, String basePath) throws JSONException {
        // readJson sets the value before the name is assigned.
        readJson(object, owner, basePath);
        name = "Rect";
    }

    @Override
    public void writeJson(JSONObject object, Object owner, String bastPath) throws JSONException {
        // Width and height are derived, so (10, 20, 310, 220) saves as left 10, top 20, width 300
        // and height 200.
        Rect rect = (Rect) value;
        object.put("left", rect.left);
        object.put("top", rect.top);
        object.put("width", rect.width());
        object.put("height", rect.height());
    }

    @Override
    public void readJson(JSONObject object, Object owner, String basePath) throws JSONException {
        int left = object.getInt("left");
        int top = object.getInt("top");
        int width = object.getInt("width");
        int height = object.getInt("height");
        // Rebuilds right and bottom: left 10, top 20, width 300 and height 200 give (10, 20, 310,
        // 220).
        value = new Rect(left, top, left + width, top + height);
    }

    @Override
    public NamedValue copy() {
        // Copies the Rect so the copy and the original change independently.
        return new RectElement(new Rect((Rect) value));
    }

    @Override
    public void setName(String key) {
        // Logs the rect with the given key as the tag; no name is changed.
        NoteUtils.logInfo(key, ((Rect)value).toString());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RectElement){
            // Rect.equals compares all four sides; any object that isn't a RectElement, null
            // included, is unequal.
            return this.value.equals(((RectElement)obj).getValue());
        }
        return false;
    }

    @Override
    public void writeStreamTo(JsonWriter writer, Object owner, String basePath) throws IOException {
        // Same four keys as writeJson, written to a stream.
        Rect rect = (Rect) value;
        writer.name("left").value(rect.left);
        writer.name("top").value(rect.top);
        writer.name("width").value(rect.width());
        writer.name("height").value(rect.height());
    }

    @Override
    public void readStream(JsonReader reader, Object owner, String basePath) {
    }
}
