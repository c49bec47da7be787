/*
 * Filename filter that accepts any name ending in ".log", matched case-sensitively and whatever
 * the directory argument is.
 */
package com.pelrofen.note.analytics;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilter
  implements FilenameFilter
{
  final ActionCodeRecorder recorder;

  LogFileFilter(ActionCodeRecorder paramActionCodeRecorder)
  {
    this.recorder = paramActionCodeRecorder;
  }

  @Override
  public boolean accept(File paramFile, String paramString)
  {
    return paramString.endsWith(".log");
  }
}
