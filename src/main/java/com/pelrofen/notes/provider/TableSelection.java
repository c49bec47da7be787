/*
 * A mutable table name and where clause that NotesProvider.buildSelection fills in for each call.
 */
package com.pelrofen.notes.provider;

final class TableSelection {
    public String table;
    public String where;
}
