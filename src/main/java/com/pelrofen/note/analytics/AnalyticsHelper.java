/*
 * Routes activity lifecycle calls, custom events and crash reports to the EasyTracker singleton of
 * Google Analytics through static methods. trackEvent and enableExceptionReporting hand the
 * tracker a Context before using it, and enableExceptionReporting chains into the existing default
 * crash handler instead of dropping it.
 */
package com.pelrofen.note.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;

public class AnalyticsHelper
{
  public static void reportActivityStart(Activity paramActivity)
  {
    EasyTracker.getInstance().a(paramActivity);
  }

  public static void reportActivityStop(Activity paramActivity)
  {
    EasyTracker.getInstance().b(paramActivity);
  }

  /**
   * The long value is boxed to a Long because sendEvent takes an object for its value argument.
   */
  public static void trackEvent(Context paramContext, String paramString1, String paramString2, String paramString3, long paramLong)
  {
    EasyTracker.getInstance().setContext(paramContext);
    EasyTracker.getTracker().sendEvent(paramString1, paramString2, paramString3, Long.valueOf(paramLong));
  }

  public static void enableExceptionReporting(Context paramContext)
  {
    EasyTracker.getInstance().setContext(paramContext);
    // Read before it is replaced, so the ExceptionReporter can pass each crash on to the earlier
    // handler.
    Thread.UncaughtExceptionHandler localUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    ExceptionReporter locals = new ExceptionReporter(EasyTracker.getTracker(), GAServiceManager.getInstance(), localUncaughtExceptionHandler);
    CrashReportBuilder localCrashReportBuilder = new CrashReportBuilder(paramContext);
    // Crash descriptions come from CrashReportBuilder rather than the reporter's own parser.
    locals.setExceptionParser(localCrashReportBuilder);
    Thread.setDefaultUncaughtExceptionHandler(locals);
  }
}
