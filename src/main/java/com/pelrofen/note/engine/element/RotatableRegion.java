/*
 * Keeps a four-corner outline built from a rect and turns it into a Region, optionally rotated
 * about a pivot, so its bounds can be read back. setFromRect stores the corners and resets the
 * transform; rotate replaces the transform with a single rotation and rebuilds the region from the
 * unrotated corners. getBounds reports the box of the current region.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.pelrofen.note.engine.NoteUtils;

public class RotatableRegion {
    /**
     * Flat x, y pairs in the order left-top, right-top, right-bottom, left-bottom.
     */
    private float[] vertices;

    /**
     * Holds at most one rotation: rotate resets it first, so calls don't add up.
     */
    private Matrix transform;
    private Path outline;

    /**
     * Filled area of the outline; getBounds reads its box.
     */
    private Region clipRegion;
    /**
     * Clip for setPath, set to the full int range so no part of the outline is cut away.
     */
    private Region boundsRegion;

    public RotatableRegion(Rect rect) {
        // The shapes must exist before setFromRect, which uses the transform.
        initShapes();
        setFromRect(new RectF(rect));
    }

    private void setFromRect(RectF rect) {
        float left, top, right, bottom;
        left = rect.left;
        top = rect.top;
        right = rect.right;
        bottom = rect.bottom;
        vertices = new float[]{
                left, top,     // left, top
                right, top,    // right, top
                right, bottom, // right, bottom
                left, bottom   // left, bottom
        };
        setVertices(vertices);
    }

    private void setVertices(float[] vertices) {
        if (vertices == null)
            throw new IllegalArgumentException("vectics can't not be null");
        // Odd lengths are rejected because each point needs both an x and a y.
        if (vertices.length % 2 == 1)
            throw new IllegalArgumentException("vectics must be an even number");
        this.vertices = vertices;
        // Resetting means new corners always start unrotated.
        transform.reset();
        updateRegion(transform);
    }

    private void initShapes(){
        transform = new Matrix();
        outline = new Path();
        clipRegion = new Region();
        boundsRegion = new Region();

    }

    public void setFromRect(Rect rect) {
        setFromRect(new RectF(rect));
    }

    public void rotate(float degrees, float px, float py) {
        transform.reset();
        // Rotates the original corners, not the last result: rotate(30) then rotate(45) leaves the
        // region at 45 degrees.
        transform.postRotate(degrees, px, py);
        NoteUtils.logInfo("RotatableRegion", "rotate x:" + px + " y:" + py);
        updateRegion(transform);
    }

    public void getBounds(Rect rect) {
        // A null rect is ignored.
        if (rect != null) {
            clipRegion.getBounds(rect);
        }
    }

    private void updateRegion(Matrix transform) {
        outline.reset();
        // The first pair starts the path and the rest add lines; close then joins the last corner
        // back to the first.
        for (int i = 0; i < vertices.length; i += 2) {
            NoteUtils.logInfo("RotatableRegion", "region point" + i / 2 + " x:" + vertices[i] + " y:" + vertices[i + 1]);
            if (i == 0) {
                outline.moveTo(vertices[i], vertices[i + 1]);
            } else {
                outline.lineTo(vertices[i], vertices[i + 1]);
            }
        }
        // Only the path is transformed; vertices stay unrotated for the next call.
        outline.transform(transform);
        outline.close();
        clipRegion.setEmpty();
        // A square 100 by 100 rotated 45 degrees about its center gives a region box about 141
        // wide and high.
        boundsRegion.set(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        NoteUtils.logInfo("RotatableRegion", "region point setPath:" + clipRegion.setPath(outline, boundsRegion));
        NoteUtils.logInfo("RotatableRegion", "region point getBounds:" + clipRegion.getBounds());
    }
}
