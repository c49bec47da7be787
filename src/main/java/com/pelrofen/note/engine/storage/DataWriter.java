/*
 * Contract for reading and writing one value under an attribute name, both through Gson's
 * streaming JsonReader/JsonWriter and through an org.json JSONObject.
 */
package com.pelrofen.note.engine.storage;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface DataWriter {
    void readStream(JsonReader reader, Object value, String attr) throws IOException;
    void writeStreamTo(JsonWriter writer, Object value, String attr) throws IOException;
    void writeJson(JSONObject writer, Object value, String attr) throws JSONException;
    void readJson(JSONObject writer, Object value, String attr) throws JSONException;
}
