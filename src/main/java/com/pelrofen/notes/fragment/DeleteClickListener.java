/*
 * Click handler for a page's delete button in the editor. It logs the action to analytics, reads
 * the page index from the clicked view's tag, and shows a confirmation AlertDialogFragment whose
 * positive listener is a DeleteConfirmListener carrying that index.
 */
package com.pelrofen.notes.fragment;

import android.view.View;

import com.hosecar.trainsimulate.R;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;

class DeleteClickListener implements View.OnClickListener {

    final EditNoteFragment fragment;

    DeleteClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AnalyticsHelper.trackEvent(fragment.activity, "EditNoteFragment", "Button Action", "EditNoteFragment Btn Delete Page", 0L);
        ActionCodeRecorder.record(3340);

        // The tag must hold an Integer page index; a null tag throws when it is unboxed.
        int pageIndex = ((Integer) v.getTag());

        // deleting the only page deletes the whole note
        boolean deleteNote = (fragment.getPageCount() == 1);

        // With a page count of 1 the dialog warns that the whole note goes; with 2 or more it
        // warns about one page only.
        AlertDialogFragment fragmentDlg = AlertDialogFragment.createWithResIds(R.string.delete,
                deleteNote ? R.string.a_msg_delete_page_and_note : R.string.a_msg_delete_one_page);
        fragmentDlg.setButtonListeners(new DeleteConfirmListener(this, deleteNote, pageIndex), null);

        fragmentDlg.show(fragment.getFragmentManager(), "DeleteDialogFragment");
    }
}
