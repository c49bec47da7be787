/*
 * Turns every ink stroke on a page into a JSON object and writes them to a file as one JSON text,
 * together with the picture's width and height. Point coordinates are divided by scale, the
 * inverse of ScannerImporter's multiply.
 */
package com.pelrofen.scanner;

import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.note.engine.element.StrokePoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a page's strokes for the scanner app: picture size and strokes, with points in picture
 * pixels.
 */
public final class PageDataWriter {
    private PageDataWriter() {
    }

    public static void write(Page page, String path, float scale, int height, int width) throws JSONException {
        JSONArray strokes = new JSONArray();
        for (DrawElement element : page.getDrawList().getElementsOf(InkStroke.class)) {
            InkStroke stroke = (InkStroke) element;
            JSONObject json = new JSONObject();
            // The stroke writes its own fields here, and ScannerImporter reads style, color,
            // stroke-width and alpha back from this object.
            stroke.writeJson(json, null, null);
            JSONArray points = new JSONArray();
            for (StrokePoint p : stroke.getPoints()) {
                // Page coordinates become picture pixels: with scale 2, a point at x 300 is
                // written as 150.
                points.put(new JSONObject().put("x", p.x / scale).put("y", p.y / scale)
                        .put("type", p.action).put("interval", p.interval));
            }
            json.put("points", points);
            strokes.put(json);
        }
        JSONObject data = new JSONObject().put("width", width).put("height", height).put("strokes", strokes);
        try {
            FileWriter writer = new FileWriter(path);
            try {
                writer.write(data.toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // I/O failures are rethrown as JSONException so callers catch a single exception type.
            throw new JSONException(e.getMessage());
        }
    }
}
