/*
 * Lists the two input modes a page can be in: text and ink.
 */
package com.pelrofen.note.engine.element;

public enum DrawMode {
    TEXT,
    INK
}
