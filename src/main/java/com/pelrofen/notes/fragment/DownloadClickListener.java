/*
 * Dialog handler that opens the market review page when a market app is present, and otherwise
 * opens the note_download_url string resource with a VIEW intent. Either way it then finishes the
 * hosting activity.
 */
package com.pelrofen.notes.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.notes.app.AppUtil;

class DownloadClickListener implements DialogInterface.OnClickListener {

    final EditNoteFragment fragment;

    DownloadClickListener(EditNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppUtil.hasMarketApp(fragment.getActivity())) {
            AppUtil.openMarketReview(fragment.getActivity());
        } else {
            try {
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        fragment.getString(R.string.note_download_url)));
                fragment.startActivity(in);
            } catch (NullPointerException e) {
                CommonUtil.logWarn("EditNoteFragment", e.getMessage());
            }
        }
        fragment.getActivity().finish();
    }
}
