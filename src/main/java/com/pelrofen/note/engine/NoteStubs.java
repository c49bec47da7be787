/*
 * Declares an empty final class with no members.
 */
package com.pelrofen.note.engine;

public final class NoteStubs {
}
