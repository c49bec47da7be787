/*
 * Shows a non-cancelable spinner dialog with the "msg" argument and, when it is non-empty, the
 * "title" argument. It expects an arguments bundle carrying both.
 */
package com.pelrofen.notes.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public class ProgressDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String title = getArguments().getString("title");
        final String msg = getArguments().getString("msg");

        final ProgressDialog pd = new ProgressDialog(getActivity(),
                ProgressDialog.THEME_HOLO_LIGHT);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(msg);
        pd.setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            pd.setTitle(title);
        }
        return pd;
    }
}
