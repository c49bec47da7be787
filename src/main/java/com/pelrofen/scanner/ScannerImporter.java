/*
 * Rebuilds ink strokes from a JSON file in the layout PageDataWriter writes and adds each stroke
 * to the page's draw list. The whole file is read into memory and parsed, and every point is
 * scaled up from picture pixels to page coordinates.
 */
package com.pelrofen.scanner;

import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.note.engine.element.StrokePoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Reads the strokes the scanner app keeps for a picture (see PageDataWriter) into a page. */
public final class ScannerImporter {
    private ScannerImporter() {
    }

    /** A missing file leaves the page empty; a damaged one throws. */
    public static void importToPage(Page page, String path, float scale) throws JSONException {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // The file's length sizes the buffer, and the loop keeps reading until the buffer is full,
        // since one read may return fewer bytes.
        byte[] bytes = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < bytes.length) {
                    read += in.read(bytes, read, bytes.length - read);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
        // The bytes become text in the platform's default charset, the same one FileWriter uses in
        // PageDataWriter.
        JSONArray strokes = new JSONObject(new String(bytes)).getJSONArray("strokes");
        DrawList drawList = page.getDrawList();
        for (int i = 0; i < strokes.length(); i++) {
            JSONObject json = strokes.getJSONObject(i);
            InkStroke stroke = new InkStroke(drawList, json.getInt("style"), json.getInt("color"),
                    (float) json.getDouble("stroke-width"), json.getInt("alpha"));
            JSONArray points = json.getJSONArray("points");
            for (int j = 0; j < points.length(); j++) {
                JSONObject p = points.getJSONObject(j);
                // Each coordinate is multiplied by scale: a stored x of 150 with scale 2 becomes
                // 300 on the page.
                stroke.addPoint(new StrokePoint((float) p.getDouble("x") * scale,
                        (float) p.getDouble("y") * scale, p.getInt("type"), p.getInt("interval")));
            }
            // The stroke joins the draw list only after all its points are set.
            drawList.addElement(stroke, true);
        }
    }
}
