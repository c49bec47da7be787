/*
 * Run by CrashReporter on its own thread, it zips the log directory and starts a send activity
 * addressed to the reporter's recipient, with the reporter's subject, the report as body text and
 * the zip as attachment.
 */
package com.pelrofen.audio;

import android.content.Intent;
import android.net.Uri;

import com.pelrofen.notes.app.AppPaths;
import com.pelrofen.notes.app.FeedbackLauncher;

class LogMailSender implements Runnable {

	private final StringBuilder report;
	final CrashReporter crashReporter;
	
	LogMailSender(CrashReporter crashreporter, StringBuilder stringbuilder) {
		crashReporter = crashreporter;
		report = stringbuilder;
	}

	@Override
	public void run() {
		Uri uri = FeedbackLauncher.zipLogFiles(AppPaths.logDir);
		Intent intent = new Intent();
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				crashReporter.subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, report.toString());
		intent.setAction("android.intent.action.SEND");
		intent.setFlags(0x10000000);
		intent.setType("application/zip");
		intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				(new String[] { crashReporter.recipient }));
		intent.setFlags(0x10000000);
		try {
			crashReporter.context.startActivity(intent);
		} catch (Exception ex) {
		}
	}
}
