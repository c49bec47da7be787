/*
 * Holds the current pen settings and turns them into a new InkStroke on each create call, so a
 * change affects only strokes created afterwards.
 */
package com.pelrofen.note.engine.element;

public class PenTool extends ElementCreator {

    private static String TAG = "InkTool";

    private int penType;
    private int color;
    private float strokeWidth;
    private int alpha;

    public void configure(int penType, int color, float strokeWidth, int alpha) {
        this.setPenType(penType);
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Takes an int although the field is a float, so fractional widths can only be set through
     * configure.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public int getPenType() {
        return penType;

    }

    @Override
    public DrawElement create(DrawList drawList) {
        return new InkStroke(drawList, penType, color, strokeWidth, alpha);
    }
}
