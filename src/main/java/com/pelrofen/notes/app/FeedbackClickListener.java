/*
 * Runs when the feedback dialog's confirm button is pressed: it hides the keyboard, reads the
 * typed message and whether the attach box is checked, and starts a LogReportTask that gathers
 * device info, optionally zips the log and opens an email app.
 */
package com.pelrofen.notes.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class FeedbackClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final EditText messageInput;
    private final CheckBox attachCheckBox;

    FeedbackClickListener(Activity activity, EditText editText, CheckBox checkBox) {
        this.activity = activity;
        this.messageInput = editText;
        this.attachCheckBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtil.hideKeyboard(activity, messageInput);
        String message = messageInput.getText().toString();
        new LogReportTask(message, attachCheckBox.isChecked(), activity).execute();
    }
}
