/*
 * Five patch kinds; UNKNOWN is the first constant, with ordinal 0.
 */
package com.pelrofen.note.engine.view;

public enum PatchType {
    UNKNOWN,
    FIRST_NULL,
    FIRST_SECOND,
    FIRST_PATCH,
    SECOND_PATCH,
}
