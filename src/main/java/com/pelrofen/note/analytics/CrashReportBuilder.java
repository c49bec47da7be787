/*
 * Turns an uncaught exception into a plain-text crash report for the analytics exception reporter.
 * getDescription prints the stack trace to a string and reads the SDK level, device fields, heap
 * figures and the app's own version from the package manager. It then joins them into one text,
 * prefixed with the thread name.
 */
package com.pelrofen.note.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.analytics.tracking.android.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReportBuilder
  implements ExceptionParser
{
  /**
   * Used only to look up this app's package name and package info.
   */
  private Context context;

  public CrashReportBuilder(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  public String getDescription(String paramString, Throwable paramThrowable)
  {
    StringWriter localStringWriter = new StringWriter();
    PrintWriter localPrintWriter = new PrintWriter(localStringWriter);
    paramThrowable.printStackTrace(localPrintWriter);
    // Closing flushes the PrintWriter, so the StringWriter holds the full trace before it is read
    // further down.
    localPrintWriter.close();
    int i = Build.VERSION.SDK_INT;
    // These are the fallbacks the report shows when the package lookup fails: version code -1 and
    // version name null.
    int j = -1;
    String str = null;
    try
    {
      PackageInfo localPackageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 128);
      str = localPackageInfo.versionName;
      j = localPackageInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
    StringBuilder localStringBuilder = new StringBuilder(4096).append("Unfortunately, Note has stopped!\n").append("API Level is " + i + ".\n").append("Android OS Version is " + Build.VERSION.RELEASE + ".\n").append("Device is " + Build.DEVICE + ".\n").append("Model is " + Build.MODEL + ".\n").append("Manufacture is " + Build.MANUFACTURER + " .\n");
    Runtime localRuntime = Runtime.getRuntime();
    // Integer division truncates to whole megabytes: a maxMemory of 268435456 bytes gives
    // "Max=256M", and 1572863 bytes gives only 1M.
    StringBuilder localStringBuilder2 = localStringBuilder.append("Max=" + localRuntime.maxMemory() / 1024L / 1024L + "M");
    long l2 = localRuntime.totalMemory();
    String str2 = "Total=" + l2 / 1024L / 1024L + "M";
    StringBuilder localStringBuilder3 = localStringBuilder2.append(str2);
    long l3 = localRuntime.freeMemory();
    // Free memory is reported in kilobytes, not megabytes: 5242880 bytes becomes "Free=5120K".
    String str3 = "Free=" + l3 / 1024L + "K\n";
    StringBuilder localStringBuilder4 = localStringBuilder3.append(str3).append("Version code is " + j + ".\n").append("Version name is " + str + ".\n ");
    String str4 = localStringWriter.toString();
    localStringBuilder4.append(str4);
    String str5 = "ThreadName:" + paramString + "\nprintStackTrace = " + localStringBuilder4.toString();
    return str5;
  }
}
