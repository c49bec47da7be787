/*
 * Holds the content URI of the notes list, which NotesProvider matches as code 1.
 */
package com.pelrofen.notes.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NotesTable implements BaseColumns {
    public static final Uri notesUri = Uri.parse("content://com.pelrofen.provider.Note/notes");
}
