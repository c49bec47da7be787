/*
 * Static helpers that map between canvas Y values and ruled-line numbers on the paper: a canvas Y
 * is inverse-transformed into paper space and turned into a 1-based line number, and a line number
 * is mapped forward to the canvas top and bottom of that line. Every method shares one static
 * scratch point and matrix, so calls must not run concurrently.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.pelrofen.note.engine.NoteUtils;

/**
 * 横线辅助器，用来计算行号和行的上下边界
 */
public class LineCalculator {
    private static float[] tempPoint = new float[2];
    private static Matrix tempMatrix = new Matrix();

    public static int calcMinLineNum(int minY, int maxY, int dx, int dy,
                                     Matrix transformation) {
        // Both ends are converted and the smaller number kept, so the result does not depend on
        // whether the transformation flips Y.
        int lineMax = calcLineNum(maxY, dx, dy, transformation);
        int lineMin = calcLineNum(minY, dx, dy, transformation);
        return Math.min(lineMax, lineMin);
    }

    public static int calcLineNum(int pointY, int dx, int dy, Matrix transformation) {
        return calcLineNumFromPoint(pointY, dx, dy, transformation);
    }

    public static void setLineRect(int minY, int dx, int maxY, int dy, Matrix transformation, RectF pathBounds) {
        // Parameter order here is minY, dx, maxY, dy, unlike calcMinLineNum; only top and bottom
        // of pathBounds are set, left and right are left unchanged.
        setLineBounds(calcMinLineNum(minY, maxY, dx, dy, transformation), dx, dy, transformation, pathBounds);
    }

    public static void setLineBounds(int lineNum, int dx, int dy, Matrix transformation, RectF pathBounds) {

        // Paper ---- > canvas
        tempPoint[0] = 0;
        tempPoint[1] = (lineNum - 1) * dy + dx;
        transformation.mapPoints(tempPoint);
        pathBounds.top = tempPoint[1];

        tempPoint[0] = 0;
        tempPoint[1] = lineNum * dy + dx;
        transformation.mapPoints(tempPoint);
        pathBounds.bottom = tempPoint[1];
    }

    /**
     * @param pointY 点未转换时的Y（Paper）
     * @param dx     下边线偏移量
     * @param dy     每个横间距
     */
    private static int calcLineNumFromPoint(int pointY, int dx, int dy, Matrix transformation) {
        // canvas  ---- > Paper
        transformation.invert(tempMatrix);
        tempPoint[0] = 0;
        tempPoint[1] = pointY;
        tempMatrix.mapPoints(tempPoint);
        return calcLineNumByPoint2((int) tempPoint[1], dx, dy);
    }

    /**
     * (y - bottomOffVal)/lineHeight +1
     * @param y                 点的Y坐标
     * @param bottomOffVal      下边线偏移量
     * @param lineHeight        每个横线之间间距
     */
    public static int calcLineNumByPoint2(int y, int bottomOffVal,
                                          int lineHeight) {
        // Integer division truncates toward zero: y 95, offset 10, height 40 gives 85/40+1 = 3,
        // while y 5 gives (-5)/40+1 = 1, not 0; a lineHeight of 0 throws ArithmeticException.
        final int x = (y - bottomOffVal) / lineHeight + 1;
        NoteUtils.logInfo("CalcLineHelper", "calcLineNumByPoint():" + x);
        return x;
    }

}
