/*
 * Application entry point that sets up logging, storage, caching and crash reporting. The static
 * block configures the file logger and storage format when the class loads, before any instance
 * exists. onCreate then sizes the bitmap cache, adds the guide note and clears the temp directory.
 * It also installs CrashReporter as the default uncaught-exception handler, starts
 * ColorPickerBitmapTask and launches UpdateCheckRunnable on a low-priority thread. Public static
 * fields hold app-wide state that other classes read and write.
 */
package com.pelrofen.notes.app;

import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.BitmapCacheManager;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.CrashReporter;
import com.pelrofen.log.FileLogger;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.storage.StandardFormat;

import java.util.Properties;

public class NoteApplication extends com.pelrofen.note.engine.NoteApplication {
    static Bitmap cachedBitmap = null;
    public static String filePath = null;
    public static String appName = null;
    public static String sessionId = null;
    public static boolean debugMode = false;
    public static String dataPath;
    public static String cachePath;
    public static int version;
    public static boolean hasUpdate;
    public static String updateUrl;
    public static String updateNote;
    public static String updateVersion;
    public static int updateImportance;

    static BitmapCallback callback;
    static {
        initLogger();
        NoteFileStore.setFormat(new StandardFormat());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtil.logError("NoteApplicaton","log path = " + AppPaths.logDir);
        CommonUtil.logError("NoteApplicaton", "Application create" + CrashReporter.getLibInfo(this));
        BitmapCacheManager.getCache(CommonUtil.getBitmapCacheSize(this));
        AppUtil.addGuideNote(this);
        // A failed delete of the temp directory is only logged, and startup continues.
        if(!CommonUtil.deleteDir(NoteFileStore.getTmpDir())) {
            CommonUtil.logError("NoteApplicaton", "delete temp files failed when application onCreate");
        }

        //report crash
        AnalyticsHelper.enableExceptionReporting(getBaseContext());
        // Crash reports use the same address and subject strings as the feedback email built by
        // LogReportTask.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(
                getString(R.string.a_note_report_crash_email),
                getString(R.string.report_subject), this));

        new ColorPickerBitmapTask(this).execute();
        dataPath = AppUtil.getDeviceId2(this);
        cachePath = AppUtil.getVendorId(this);
        // The update check runs on its own thread at minimum priority, so onCreate returns without
        // waiting for it.
        Thread updateCheckThread = new Thread(new UpdateCheckRunnable(this), "chatServer");
        updateCheckThread.setPriority(Thread.MIN_PRIORITY);
        updateCheckThread.start();
    }

    /**
     * Sets debug-level file logging into AppPaths.logDir, the same directory where zipLogFiles
     * writes its archives.
     */
    public static void initLogger() {
        Properties props = new Properties();
        props.put("log4a.level", "debug");
        props.put("log4a.appender", "file");
        props.put("log4a.appender.file.dir", AppPaths.logDir);
        FileLogger.configure(props);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CommonUtil.logInfo("NoteApplicaton", "Application Configuration Changed");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public static Bitmap getCachedBitmap(){
        return cachedBitmap;
    }

    public static void setCallback(BitmapCallback callback) {
        NoteApplication.callback = callback;
    }
}
