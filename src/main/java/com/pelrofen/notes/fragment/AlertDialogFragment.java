/*
 * Builds a two-button confirmation dialog whose title and message come either from string resource
 * ids or from literal strings in the fragment arguments. Callers attach the button listeners with
 * setButtonListeners before showing it. onCreateDialog chooses the text source, and both paths
 * label the buttons delete and cancel.
 */
package com.pelrofen.notes.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.hosecar.trainsimulate.R;

public class AlertDialogFragment extends DialogFragment {

    /**
     * These listeners live in fields, not in the arguments, so only the instance that received
     * setButtonListeners has them. A null listener gives a button that just dismisses the dialog.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public static AlertDialogFragment createWithResIds(int titleResId, int msgResId) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleResId);
        args.putInt("msg", msgResId);
        dialog.setArguments(args);
        return dialog;
    }

    public static AlertDialogFragment createWithText(String title, String msg) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title_s", title);
        args.putString("msg_s", msg);
        dialog.setArguments(args);
        return dialog;
    }

    public void setButtonListeners(DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        this.positiveListener = positive;
        this.negativeListener = negative;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        final int titleResId = getArguments().getInt("title");
        final int msgResId = getArguments().getInt("msg");
        // createWithText stores no "title" int, so getInt returns 0 and control takes the string
        // branch. Positive resource ids select the resource branch.
        if (titleResId > 0) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(titleResId)
                    .setMessage(msgResId)
                    .setPositiveButton(R.string.delete, positiveListener)
                    .setNegativeButton(R.string.cancel, negativeListener)
                    .create();
        } else {
            final String title = getArguments().getString("title_s");
            final String msg = getArguments().getString("msg_s");
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.delete, positiveListener)
                    .setNegativeButton(R.string.cancel, negativeListener)
                    .create();
        }
        return dialog;
    }

}
