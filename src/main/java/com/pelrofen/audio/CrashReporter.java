/*
 * Process-wide uncaught-exception handler. It builds a plain-text crash report from device data,
 * memory figures, native library sizes, version info and the stack trace, logs it, and hands it to
 * LogMailSender on a separate thread, which opens a send screen with the zipped logs. It waits for
 * that thread and then passes the exception on to the handler saved when the first CrashReporter
 * was made, so the usual crash handling still runs afterwards.
 */
package com.pelrofen.audio;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hosecar.trainsimulate.R;
import com.pelrofen.note.engine.NoteUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
	/**
	 * Static and set only once, so a later CrashReporter keeps the first saved handler instead of
	 * chaining to an earlier CrashReporter.
	 */
	static Thread.UncaughtExceptionHandler defaultHandler = null;
	String recipient;
	String subject;
	Context context;

	public CrashReporter(String recipient, String subject, Context context) {
		this.recipient = recipient;
		this.subject = subject;
		this.context = context;
		if (defaultHandler == null)
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		int apilevel = Build.VERSION.SDK_INT;
		// The resource version name is the fallback if the package lookup below fails; the version
		// code then stays -1.
		String versionName = context.getString(R.string.app_version);
		StringWriter stringwriter = new StringWriter();
		PrintWriter printwriter = new PrintWriter(stringwriter);
		throwable.printStackTrace(printwriter);
		printwriter.close();
		int version_code = -1;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			versionName = pi.versionName;
			version_code = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			CommonUtil.logWarn("UncaughtException", e.getMessage());
		}
		StringBuilder builder = new StringBuilder(4096);
		builder.append("Unfortunately, Application has stopped!\nAPI Level is "
				+ apilevel + ".\n");
		builder.append("Android OS Version is " + Build.VERSION.RELEASE + ".\n");
		builder.append("Device is " + Build.DEVICE + ".\n");
		builder.append("Model is " + Build.MODEL + ".\n");
		builder.append("Manufacture is " + Build.MANUFACTURER + " .\n");
		Runtime rt = Runtime.getRuntime();
		// Max and total are whole megabytes by integer division, free is in kilobytes; for
		// example, 201326592 bytes shows as 192M.
		builder.append("Max=" + rt.maxMemory() / 1024 / 1024 + "M");
		builder.append("Total=" + rt.totalMemory() / 1024 / 1024 + "M");
		builder.append("Free=" + rt.freeMemory() / 1024 + "K\n");
		builder.append("Lib info " + getLibInfo(context) + "\n");
		builder.append("Version code is " + version_code + ".\n");
		builder.append("Version name is " + versionName + ".\n");
		builder.append("Kernel version is "
				+ NoteUtils.getKernelVersion() + ".\n");
		builder.append(stringwriter.toString());
		CommonUtil.logError("UncaughtException", builder.toString());
		Thread sender = new Thread(new LogMailSender(this, builder), "SendLogFile");
		sender.start();
		try {
			// Joining keeps this thread from reaching the default handler until the send thread
			// has tried to start its activity.
			sender.join();
		} catch (InterruptedException e) {
			// Restores the interrupt status that catching InterruptedException clears.
			Thread.currentThread().interrupt();
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, throwable);
	}

	/**
	 * Reports the byte sizes of four native libraries in the app's lib directory as " bmp:N ink:N
	 * pdf:N scanner:N", with 0 for any that is absent or not a regular file.
	 */
	public static String getLibInfo(Context context) {
		String libDir = (new StringBuilder("/data/data/")).append(context.getPackageName()).append("/lib/").toString();
		StringBuilder stringbuilder = new StringBuilder();
		File file = new File((new StringBuilder(libDir)).append("libbmp.so")
				.toString());
		if (file.exists() && file.isFile())
			stringbuilder.append(" bmp:").append(file.length());
		else
			stringbuilder.append(" bmp:").append("0");
		File file1 = new File((new StringBuilder(libDir)).append("libdigital_ink.so")
				.toString());
		if (file1.exists() && file1.isFile())
			stringbuilder.append(" ink:").append(file1.length());
		else
			stringbuilder.append(" ink:").append("0");
		File file2 = new File((new StringBuilder(libDir)).append("libpdfengine.so")
				.toString());
		if (file2.exists() && file2.isFile())
			stringbuilder.append(" pdf:").append(file2.length());
		else
			stringbuilder.append(" pdf:").append("0");
		File file3 = new File((new StringBuilder(libDir)).append("libscanner.so")
				.toString());
		if (file3.exists() && file3.isFile())
			stringbuilder.append(" scanner:").append(file3.length());
		else
			stringbuilder.append(" scanner:").append("0");
		return stringbuilder.toString();
	}
}
