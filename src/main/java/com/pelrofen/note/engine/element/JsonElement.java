/*
 * Abstract Element base that passes its JSONObject and gson JsonReader constructors straight to
 * Element, so subclasses can be read from either JSON form.
 */
package com.pelrofen.note.engine.element;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonElement extends Element {

    public JsonElement(JSONObject object, Object owner, String basePath) throws JSONException {
        super(object, owner, basePath);
    }

    public JsonElement(JsonReader reader, Object owner, String basePath) throws IOException {
        super(reader, owner, basePath);
    }

    /**
     * Used by subclasses built in memory rather than read from JSON, such as RecordElement's File
     * constructor.
     */
    public JsonElement() {
    }
}
