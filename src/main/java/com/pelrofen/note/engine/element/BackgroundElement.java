/*
 * Background element of a canvas that paints through an optional Shading and is otherwise passive:
 * it never consumes touches, cannot be resized, reports itself as background and does not draw on
 * the ink canvas. Its JSON and stream save and load methods are empty, so the painter is neither
 * written with a page nor restored from one.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenlarel.digitalink.core.InkCanvas;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.shading.Shading;

import org.json.JSONObject;

/**
 * 画布的背景元素
 */
public class BackgroundElement extends DrawElement {
    /**
     * Null after the one-argument constructor, in which case drawContent draws nothing.
     */
    private Shading painter;

    public BackgroundElement(DrawList parent, Shading painter) {
        super(parent);
        this.painter = painter;
    }

    public BackgroundElement(DrawList parent) {
        super(parent);
    }

    @Override
    public void writeJson(JSONObject pJsonObject, Object pObj,
                          String pVersion) {

    }

    @Override
    public void readJson(JSONObject pJsonObject, Object pObj, String pVersion) {

    }

    @Override
    public void drawContent(Canvas paramCanvas, InkCanvas ic, ViewTransform vf) {
        // 绘制当前画布背景
        if (painter != null && paramCanvas != null) {
            painter.draw(paramCanvas);
        }
    }

    @Override
    public boolean onTouch2(MotionEvent event, InkCanvas ic, ViewTransform vf) {
        return false;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public boolean isBackground() {
        return true;
    }

    @Override
    public void writeStreamTo(JsonWriter pJW, Object pObj, String pVersion) {

    }

    @Override
    public void readStream(JsonReader pJR, Object pObj, String pVersion) {

    }

    @Override
    public boolean drawsOnInkCanvas() {
        return false;
    }

    @Override
    public void logState(String tag) {
        // Only the class name is logged; the painter is not included.
        NoteUtils.logInfo(tag, "BackgroundElement");
    }

}
