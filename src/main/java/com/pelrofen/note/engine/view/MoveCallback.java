/*
 * Reports a finished move; NextLineTask passes its x shift, y shift and the content y where the
 * move started.
 */
package com.pelrofen.note.engine.view;

public interface MoveCallback {
    void onMoved(int type, int id,int status);
}
