/*
 * Holds the pages list URI, which is code 3 in NotesProvider, and the pages/note base, to which a
 * note id is appended for code 5.
 */
package com.pelrofen.notes.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PagesTable implements BaseColumns {
    public static final Uri pagesOfNoteUri;
    public static final Uri pagesUri;

    static {
        pagesUri = Uri.parse("content://com.pelrofen.provider.Note/pages");
        pagesOfNoteUri = Uri.parse("content://com.pelrofen.provider.Note/pages/note");
    }
}
