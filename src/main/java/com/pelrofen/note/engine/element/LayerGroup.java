/*
 * Groups elements into a named layer with its own DrawList built on the same page, while the super
 * constructor puts the group itself on the page's draw list. Drawing is delegated to the layer's
 * elements, and touch events are never consumed. Only the JSON path stores anything: writeJson
 * nests the name and the list's contents under "layer", and both stream methods are empty.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenlarel.digitalink.core.InkCanvas;
import com.pelrofen.note.engine.document.Page;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerGroup extends DrawElement {
    public static final String[] LAYER_TYPES = {"text-layer", "ink-layer", "layer"};

    protected Page page;
    protected DrawList drawList2;
    protected String name;

    /**
     * page must be assigned before createDrawList runs, because drawList2 is built from it.
     */
    public LayerGroup(Page page, String name) {
        super(page.getDrawList());
        this.page = page;
        createDrawList();
        this.name = name;
    }

    public void createDrawList() {
        this.drawList2 = new DrawList(page, false);
    }

    @Override
    public boolean drawsOnInkCanvas() {
        return false;
    }

    @Override
    public void writeJson(JSONObject obj, Object parent, String dataPath) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("name", name);
        drawList2.writeJson(o, o, dataPath);
        obj.put("layer", o);
    }

    /**
     * Reads name straight from obj, so the caller must pass the inner object that writeJson stored
     * under "layer".
     */
    @Override
    public void readJson(JSONObject obj, Object parent, String dataPath) throws JSONException {
        name = obj.getString("name");
        drawList2.readJson(obj, obj, dataPath);
    }

    @Override
    public void writeStreamTo(JsonWriter w, Object parent, String dataPath) {
    }

    @Override
    public void readStream(JsonReader jr, Object parent, String dataPath) {
    }

    @Override
    public void drawContent(Canvas c, InkCanvas ik, ViewTransform vt) {
        // Draws the elements of this layer's own drawList2.
        for (DrawElement element : drawList2.getElements()) {
            // Each child draws through draw2 with the same canvas, InkCanvas and view transform.
            element.draw2(c, ik, vt);
        }
    }

    @Override
    public boolean onTouch2(MotionEvent ev, InkCanvas ic, ViewTransform vt) {
        return false;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public void logState(String tag) {

    }
}
