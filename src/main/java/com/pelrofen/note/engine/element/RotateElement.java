/*
 * Named property holding a rotation angle in degrees as a Float under the name 'Rotate', saved
 * under the 'rotate-degree' key in both JSON forms.
 */
package com.pelrofen.note.engine.element;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pelrofen.note.engine.NoteUtils;

public class RotateElement extends NamedValue {

    public RotateElement(float initValue) {
        value = initValue;
        name = "Rotate";
    }

    public RotateElement(JSONObject object, DrawElement owner, String basePath) throws JSONException {
        readJson(object, owner, basePath);
        name = "Rotate";
    }

    public float getRotateDegree() {
        return (Float) value;
    }

    @Override
    public void writeJson(JSONObject object, Object owner, String basePath) throws JSONException {
        object.put("rotate-degree", value);
    }

    @Override
    public void readJson(JSONObject object, Object owner, String basePath) throws JSONException {
        // The double is narrowed to float, so a stored 12.3456789 reads back as about 12.345679.
        value = (float) object.getDouble("rotate-degree");
    }

    @Override
    public NamedValue copy() {
        // Float is immutable, so sharing the boxed value is enough for a copy.
        return new RotateElement((Float) value);
    }

    @Override
    public void setName(String key) {
        // Logs the angle; the key argument is not used.
        NoteUtils.logInfo("Rotate", "mRotateDegree:" + value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RotateElement){
            // Float.equals compares bit patterns, so 0.0 and -0.0 are unequal while NaN equals
            // NaN.
            return this.value.equals(((RotateElement)obj).getValue());
        }
        return false;
    }

    @Override
    public void writeStreamTo(JsonWriter writer, Object owner, String basePath) throws IOException {
        writer.name("rotate-degree").value(getRotateDegree());
    }

    @Override
    public void readStream(JsonReader reader, Object owner, String basePath) {
    }
}
