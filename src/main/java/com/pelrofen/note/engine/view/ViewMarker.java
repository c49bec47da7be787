/*
 * Empty marker interface with no members.
 */
package com.pelrofen.note.engine.view;

public abstract interface ViewMarker
{
}
