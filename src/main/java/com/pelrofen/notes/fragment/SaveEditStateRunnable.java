/*
 * Stores the editor's position in default SharedPreferences: a saved flag, the note directory, the
 * current page index and the note id. It then closes the note and sets voicePath to the full path
 * of the current page's text attachment. Both checked exceptions are only printed.
 */
package com.pelrofen.notes.fragment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.engine.NoteUtils2;
import com.pelrofen.note.engine.storage.NoteFileStore;

class SaveEditStateRunnable implements Runnable {

    final EditNoteFragment fragment;

    SaveEditStateRunnable(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CommonUtil.logInfo("EditNoteFragment", "save edit state in load thread");
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.activity);
            // The preferences are committed before closeNote, so the saved position is already
            // written even if closing throws.
            preferences.edit().putBoolean("note_saved", true)
                    .putString("saved_path", fragment.noteEngine.getDirectory())
                    .putInt("saved_page_num", fragment.noteEngine.getCurrentPageIndex())
                    .putLong("saved_note_id", fragment.noteId).commit();

            // If closeNote throws IOException or XmlPullParserException, the voicePath update
            // below is skipped and voicePath keeps its previous value.
            NoteUtils2.closeNote(fragment.noteEngine);

            fragment.voicePath = fragment.currentPage.getTextAttachment();
            if (fragment.voicePath != null) {
                // A relative attachment name is made absolute under the note's resource directory;
                // for example, the name "x" becomes the resource directory followed by "/x".
                fragment.voicePath = NoteFileStore.getResourceDir(fragment.noteEngine.getDirectory())
                        + "/" + fragment.voicePath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }
}
