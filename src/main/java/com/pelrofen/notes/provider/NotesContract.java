/*
 * Empty final class. The provider's URIs are in NotesTable and PagesTable.
 */
package com.pelrofen.notes.provider;

public final class NotesContract {
}
