/*
 * Positive-button handler of the note grid's delete dialog. It deletes, asynchronously, each note
 * id the adapter reports as checked, then ends the multi-select action mode.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;

import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.NoteDatabase;

class DeleteNoteConfirmListener implements DialogInterface.OnClickListener {

    final NoteGridFragment fragment;

    DeleteNoteConfirmListener(NoteGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommonUtil.logInfo("NoteGridFragment", "delete note");
        NoteDatabase.deleteNotesAsync(fragment.getActivity(), fragment.adapter.getCheckedIds());
        // Finishing the action mode makes the framework call the callback's onDestroyActionMode.
        fragment.actionMode.finish();
    }
}
