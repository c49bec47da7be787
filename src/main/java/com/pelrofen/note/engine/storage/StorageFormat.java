/*
 * Contract for a note storage format: load and save a Document to its final location or to a
 * temporary copy, edit document metadata in place, and report the format's name.
 */
package com.pelrofen.note.engine.storage;

import android.os.Environment;

import com.pelrofen.note.engine.document.Document;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public interface StorageFormat {
    /**
     * Interface fields are implicitly static and final, so this path is read once, when the
     * interface is initialized.
     */
    String rootPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    public String getFormatName();

    public Document loadFromFile(String path) throws JSONException;

    public void saveToFile(Document doc) throws IOException, JSONException;

    public Document loadFromTmp(String path) throws IOException, JSONException;

    public void saveToTmp(Document doc) throws IOException, JSONException;

    public void updateMeta(String path,HashMap<String, Object> params) throws JSONException;
}
