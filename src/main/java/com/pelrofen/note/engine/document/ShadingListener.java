/*
 * Receives a page's new shading each time the Page applies one.
 */
package com.pelrofen.note.engine.document;

import com.pelrofen.note.engine.shading.Shading;

public interface ShadingListener {
    void onShadingChanged(Shading newShading);
}
