/*
 * Gathers a feedback report off the main thread and opens an email app with it. onPreExecute shows
 * a spinner that cannot be cancelled; doInBackground builds the device info and, if attachLog is
 * set, logs it and zips the current log into the log directory. onPostExecute builds the intent
 * from the user message, the device info and any zip, starts it and dismisses the spinner.
 */
package com.pelrofen.notes.app;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.hosecar.trainsimulate.R;
import com.pelrofen.note.engine.NoteUtils;

import java.util.ArrayList;

class LogReportTask extends AsyncTask<ArrayList<String>, Void, Uri> {
    /**
     * Set by createLogAttachment on the background thread and read by sendReport afterwards.
     */
    private CharSequence deviceInfo = null;
    private String reportSubject;
    private final String reportEmail;
    String userMessage;
    boolean attachLog;
    Context context;
    ProgressDialog progressDialog;

    public LogReportTask(String message, boolean attach, Context context) {
        this.userMessage = message;
        this.attachLog = attach;
        this.context = context;
        reportEmail = this.context.getString(R.string
                .a_note_report_crash_email);
        reportSubject = this
                .context.getString(R.string.report_subject);

    }

    @Override
    protected void onPreExecute() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context
                    .getString(R.string.a_setting_get_log));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    protected Uri createLogAttachment(ArrayList<String>... paths) {
        deviceInfo = FeedbackLauncher.buildDeviceInfo(context);
        Uri attachment = null;
        if(attachLog) {
            NoteUtils.logInfo(FeedbackLauncher.buildDeviceInfo(context).toString());
            attachment = FeedbackLauncher.zipLogFiles(AppPaths.logDir);
        }
        return attachment;
    }

    protected void sendReport(Uri attachment) {
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SUBJECT, reportSubject);
        // String.valueOf turns a null message into the text "null" rather than throwing.
        intent.putExtra(Intent.EXTRA_TEXT,
                new StringBuilder(String.valueOf(userMessage)).append("\n\n").append(deviceInfo).toString());
        // With a zip, ACTION_SEND with EXTRA_EMAIL carries the attachment; without one,
        // ACTION_SENDTO with a mailto URI opens a plain message to the report address.
        if (attachment != null) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{reportEmail});
        } else {
            intent.setData(Uri.parse("mailto:" + reportEmail));
            intent.setAction(Intent.ACTION_SENDTO);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NoteUtils.logError(e.getMessage());
        }

        // The spinner is dismissed whether the intent started or failed, and any exception from
        // dismissing is printed rather than thrown.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Uri doInBackground(ArrayList<String>... arrayLists) {
        return createLogAttachment(arrayLists);
    }

    @Override
    protected void onPostExecute(Uri uri) {
        sendReport(uri);
    }
}
