/*
 * Supports the feedback flow. showLogReportDialog builds a dialog with a prompt, a two-line
 * message field and a pre-checked log checkbox, and its confirm button hands off to
 * FeedbackClickListener and then LogReportTask. That task calls buildDeviceInfo for the text
 * appended to the email body and zipLogFiles to package the current log. zipLogFiles pauses
 * FileLogger while it copies the log file and resumes it in a finally block, so logging restarts
 * even when zipping fails.
 */
package com.pelrofen.notes.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.log.FileLogger;
import com.pelrofen.note.engine.NoteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FeedbackLauncher {

    public static void showLogReportDialog(final Activity activity) {
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout linearLayout_frame = new LinearLayout(activity);
        // setPadding takes raw pixels, so this value is not scaled for screen density.
        int padding = 10;
        linearLayout_frame.setPadding(padding, 0, padding, 0);
        linearLayout_frame.setOrientation(LinearLayout.VERTICAL);

        TextView textView_prompt = new TextView(activity);
        textView_prompt.setTextSize(16f);
        textView_prompt.setText(R.string.a_report_log_prompt);
        linearLayout_frame.addView(textView_prompt);

        EditText editText_report = new EditText(activity);
        editText_report.setLines(2);
        linearLayout_frame.addView(editText_report);

        CheckBox checkBox_logData = new CheckBox(activity);
        checkBox_logData.setChecked(true);
        checkBox_logData.setText(R.string.a_report_log_data_check);
        linearLayout_frame.addView(checkBox_logData);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.setting_advice);
        scrollView.addView(linearLayout_frame);
        builder.setView(scrollView);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.a_report_log_comfirm,
                new FeedbackClickListener(activity,editText_report,checkBox_logData));
        AlertDialog dialog = builder.create();
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, and the ScrollView
        // keeps the content reachable.
        dialog.getWindow().setSoftInputMode(WindowManager
                .LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

    /**
     * Returns a StringBuilder of five lines: API level with release name, device, model, the
     * app_version string and kernel version, each ending in a full stop and a newline.
     */
    public static CharSequence buildDeviceInfo(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        String appVersion = context.getString(R.string.app_version);
        StringBuilder deviceInfoBuilder = new StringBuilder(128);
        deviceInfoBuilder.append("API Level is " + sdkVersion
                        + "(" + Build.VERSION.RELEASE + ").\n")
                .append("Device is "+android.os.Build.DEVICE+".\n")
                .append("Model is "+ Build.MODEL+".\n")
                .append("Version name is "+appVersion+".\n")
                .append("Kernel is "+ NoteUtils.getKernelVersion()+".\n");
        return  deviceInfoBuilder;
    }

    /**
     * Deletes the old files in dirPath that LogFileFilter matches, then writes the current log
     * into a new zip there named log- plus the time to the millisecond plus .zip. Returns a file
     * Uri for the zip, or null if any step fails.
     */
    public static Uri zipLogFiles(String dirPath) {
        Uri uri = null;
        File dir = new File(dirPath);
        // listFiles returns null when dirPath is not a readable directory, hence the null check.
        File[] preFiles = dir.listFiles(new LogFileFilter());
        if (preFiles != null && preFiles.length > 0) {
            for (File file : preFiles) {
                file.delete();
            }
        }

        String logFile = FileLogger.getLogFilePath();
        // The logger stays paused for the copy and is resumed in the finally block on every path
        // through the try.
        FileLogger.pause();

        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS");
        String strDate = dataFormat.format(new Date());
        String zipName = "log-" + strDate +".zip";
        File zipFile = new File(dir, zipName);
        ZipOutputStream zos = null;
        try {
            zipFile.createNewFile();
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            File file = new File(logFile);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[4096];
            // Inside the archive the log is renamed with the same timestamp as the zip.
            zos.putNextEntry(new ZipEntry("InNote_" + strDate + ".log"));
            int itemBytesRead = 0;
            while ((itemBytesRead = bis.read(buffer)) != -1) {
                zos.write(buffer, 0, itemBytesRead);
            }
            bis.close();
            zos.closeEntry();
            // uri is set only after the whole file has been copied, so any exception leaves the
            // method returning null.
            uri = Uri.fromFile(zipFile);
        } catch (Exception e) {
            // Failures, including a missing log file, are only logged as warnings.
            NoteUtils.logWarn("AppFeedBack",e.getMessage());
        } finally {
            if (zos != null) {
                try{
                    zos.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            FileLogger.resume();
        }
        return  uri;
    }
}
