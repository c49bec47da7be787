/*
 * Starts deleting one page from the page list: the tapped item's page id is resolved at click time
 * and handed to a confirmation dialog, whose DeletePageConfirmListener does the deletion.
 */
package com.pelrofen.notes.activity;

import android.view.View;

import com.hosecar.trainsimulate.R;
import com.pelrofen.notes.fragment.AlertDialogFragment;

final class DeletePageClickListener implements View.OnClickListener {
    final PageManageActivity activity;

    DeletePageClickListener(PageManageActivity aPageManageActivity) {
        this.activity = aPageManageActivity;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the item's position; the adapter gives its page id.
        long pageId = activity.pageAdapter.getItemId((Integer) v.getTag());
        AlertDialogFragment dialog = AlertDialogFragment.createWithResIds(R.string.delete, R.string.a_msg_delete_one_page);
        // Capturing the id now ties the dialog to this page even if list positions shift before
        // the user confirms.
        dialog.setButtonListeners(new DeletePageConfirmListener(this, pageId), null);
        dialog.show(activity.getSupportFragmentManager(), "DeleteDialogFragment");
    }

}
