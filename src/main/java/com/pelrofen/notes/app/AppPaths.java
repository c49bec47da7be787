/*
 * Fixes the app's storage paths once, when the class loads: the log and notes directories lie
 * under the external storage root and end in a slash.
 */
package com.pelrofen.notes.app;

import android.os.Environment;

import com.pelrofen.note.engine.EngineMarker;

public final class AppPaths extends EngineMarker {
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String logDir = AppPaths.externalStorageDir + "/Pelrofen/InNote/.log/";
    public static final String notesDir = AppPaths.externalStorageDir + "/Pelrofen/InNote/notes/";

}
