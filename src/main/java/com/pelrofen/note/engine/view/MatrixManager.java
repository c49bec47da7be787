/*
 * Holds one shared view matrix and scale value for the drawing engine, reached through
 * getInstance. Only package code can set them. Readers get the matrix back in reused Matrix
 * objects, as a copy or a freshly computed inverse, and can map rectangles forward or points
 * through the inverse.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import com.pelrofen.note.engine.NoteUtils;

public class MatrixManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static MatrixManager instance = new MatrixManager();
    private float scaleValue = 1.0f;
    private Matrix matrix = new Matrix();
    private Matrix matrixCopy = new Matrix();
    private Matrix inverseMatrix = new Matrix();

    private MatrixManager(){
    }

    public static MatrixManager getInstance(){
        return instance;
    }

     /**
      * The caller's Matrix is kept by reference, so any later change the caller makes to it shows
      * through every read here.
      */
     void setMatrix(Matrix matrix) {
         // 直接保存引用，不做拷贝
        this.matrix = matrix;
    }

     void setScaleValue(float scaleValue) {
        NoteUtils.logInfo("MatrixManager", "setScaleValue:" + scaleValue);
        this.scaleValue = scaleValue;
    }

    /**
     * The same matrixCopy object comes back on every call, so a caller that keeps it will see it
     * overwritten by the next call.
     */
    public Matrix getMatrix() {// 拷贝传递，不让外部修改 matrix 的值
        matrixCopy.set(matrix);
        return matrixCopy;
    }

    /**
     * The matrix is reset to identity before inversion; if the matrix cannot be inverted, invert
     * leaves it untouched and identity is returned.
     */
    public Matrix getInverseMatrix() {
        inverseMatrix.reset();
        matrix.invert(inverseMatrix);
        NoteUtils.logInfo("MatrixManager", "mapInversePoints mMatrix:" + matrix.toShortString());
        NoteUtils.logInfo("MatrixManager", "mapInversePoints mMatrixInverse:" + inverseMatrix.toShortString());
        return inverseMatrix;
    }

    public float getScaleValue() {
        NoteUtils.logInfo("MatrixManager", "getScaleValue:" + scaleValue );
        return scaleValue;
    }

    public void mapRect(RectF oldRect, RectF newRect){
        matrix.mapRect(oldRect, newRect);
    }

   /**
    * Maps the x,y pairs in dst in place through the inverse, undoing the forward mapping that
    * mapRect applies.
    */
   public void mapPoints2(float[] dst) {// 用逆矩阵映射点
       getInverseMatrix().mapPoints(dst);
    }

}
