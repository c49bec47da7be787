package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.NoteDatabase;
import com.pelrofen.note.engine.storage.NoteFileStore;

import java.io.File;

/**
 * Confirms a delete: either the current page or the whole note, depending on deleteNote.
 */
class ViewNoteDeleteDialogListener implements DialogInterface.OnClickListener {
    final ViewNoteFragment fragment;
    private final boolean deleteNote;

    ViewNoteDeleteDialogListener(final ViewNoteFragment fragment, final boolean deleteNote) {
        this.fragment = fragment;
        this.deleteNote = deleteNote;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        if (!deleteNote) {
            // The current page's row is found by moving to its position in the cursor.
            fragment.cursor.moveToPosition(fragment.getCurrentPage());
            long pageId = fragment.cursor.getLong(fragment.cursor.getColumnIndex("_id"));
            String noteDir = NoteFileStore.getNoteDir(fragment.notePath);
            boolean success = true;
            String imageFile = noteDir + fragment.cursor.getString(fragment.cursor
                    .getColumnIndex("_data"));
            // Deletes the page image, thumbnail, original image, audio, and the cached copy named
            // after the image file.
            String[] fileList = {
                    imageFile,
                    noteDir + fragment.cursor.getString(fragment.cursor.getColumnIndex("thumb_uri")),
                    noteDir + fragment.cursor.getString(fragment.cursor.getColumnIndex("image_uri")),
                    NoteFileStore.getResourceDir(fragment.notePath) + "/"
                            + fragment.cursor.getString(fragment.cursor.getColumnIndex("audio_uri")),
                    NoteFileStore.getCacheDir(fragment.notePath) + "/" + (new File(imageFile)).getName(),
            };
            for (String filePath : fileList) {
                File file = new File(filePath);
                // Missing files and directories are skipped; success is false if any delete fails.
                if (file.exists() && file.isFile()) {
                    success &= file.delete();
                }
            }
            CommonUtil.logInfo("ViewNoteFragment",
                    "delete all page files " + (success ? "succeed" : "failed"));
            // The row is removed even if some files could not be deleted.
            NoteDatabase.deletePage(fragment.getActivity(), pageId);
            // Clears the note's delete flag and PDF path, because the pages have changed.
            NoteDatabase.setDeleteFlag(fragment.getActivity(), fragment.noteId, false, null);
        } else {
            NoteDatabase.deleteNote(fragment.getActivity(), fragment.noteId);
            // Closes the activity, since the note no longer exists.
            fragment.getActivity().finish();
        }
    }
}
