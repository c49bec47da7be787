/*
 * Runs after a move on a MoveableDrawView to snap the view back and, when needed, jump to the
 * start of the next writing line. It copies the transform matrix, shifts it left by moveArea.left
 * and constrains it. If the constrained x still reaches moveArea.left, it also shifts right by the
 * mapped canvas width and up by one mapped line height. The result is applied, the move time and
 * load state are updated, and moveCallback receives the shifts and the start line.
 */
package com.pelrofen.note.engine.view;

import android.graphics.Matrix;
import android.graphics.PointF;
import com.pelrofen.note.engine.NoteUtils;

class NextLineTask implements Runnable {
    final MoveableDrawView view;

    NextLineTask(MoveableDrawView view) {
        this.view = view;
    }

    @Override
    public void run() {
        int moveY = 0;
        int leftRadius = (int) view.inverseMatrix.mapRadius(view.moveArea.left);
        float touchY = view.touchStartY;
        // Only the y of this point is used: the touch start y is mapped through the inverse matrix
        // to the content y where the move began.
        float[] dst = new float[]{1, touchY};
        view.inverseMatrix.mapPoints(dst);
        int moveStartLineY =(int)dst[1];

        Matrix matrix = new Matrix(view.transform.matrix);
        int moveX = (int) view.moveArea.left;// 最初状态到moveArea.left

        NoteUtils.logInfo("MoveableDrawView", "onTouchEvent() ACTION_UP orgPosX:"
                + moveX);

        matrix.postTranslate(-moveX, 0);// 先回到原位
        PointF id = view.constrainMatrix(matrix, true, true);// 吸位置

        NoteUtils.logInfo("MoveableDrawView", "onTouchEvent() ACTION_UP point x:"
                + id.x + " y" + id.y);
        int lineHeight = (int) matrix.mapRadius(view.maxOffset);
        // With moveArea.left at 40, a constrained x of 50 wraps to the next line; an x of 30 stays
        // on the current line, and moveY stays 0.
        if ((int) id.x >= view.moveArea.left) {
            NoteUtils.logInfo("MoveableDrawView", "onTouchEvent() ACTION_UP nextLine");
            moveX = (int) matrix.mapRadius(view.elementList.getNoteCanvas()
                    .getWidth());// 移动到屏幕起始
            moveY = -lineHeight;
            // The negative y shift moves the content up by exactly one mapped line height.
            matrix.postTranslate(moveX, -lineHeight);// 开始下一行

            view.constrainMatrix(matrix, true, true);
        }

        view.applyMatrix(matrix, view.transform.scale);
        view.lastMoveTime = System.currentTimeMillis();
        view.onLoaded();

        // moveX reports moveArea.left when no line break happened, otherwise the mapped canvas
        // width.
        if (view.moveCallback != null) {
            NoteUtils.logInfo("MoveableDrawView", "moveX:" + moveX + " moveY:" + moveY);
            view.moveCallback.onMoved(moveX, moveY,moveStartLineY);
        }
    }
}
