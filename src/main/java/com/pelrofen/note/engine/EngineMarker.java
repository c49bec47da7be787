/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.pelrofen.note.engine;

public class EngineMarker {
}
