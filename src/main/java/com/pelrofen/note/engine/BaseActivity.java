/*
 * Base activity that closes itself at creation when NoteUtils reports the "note" mark expired. It
 * also maps a picked image Uri to a local JPEG path, or to null.
 */
package com.pelrofen.note.engine;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(NoteUtils.isMarkExpired(this, "note")) {
            // finish() only schedules closing, so a subclass that calls super.onCreate still runs
            // the rest of its own onCreate afterwards.
            finish();
        }
    }

    protected String getPathFromUri(Uri mUri) {
        String path = null;
        String scheme = mUri.getScheme();
        // A file Uri already carries the path, and a content Uri needs the provider's _data
        // column. Any other scheme leaves path null.
        if (scheme.equals("file")) {
            NoteUtils.logError("BaseActivity", "schema = " + scheme);
            path = mUri.getPath();
        } else if (scheme.equals("content")) {
            Cursor cursor =
                    getContentResolver().query(mUri,
                                               new String[] { "_data" }, null, null,
                                               null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        }
        // Every resolved path must also pass NoteUtils.isJpegFile, so a non-JPEG file yields null
        // just like an unresolvable Uri.
        if (NoteUtils.isJpegFile(path) == false) {
            NoteUtils.logError("BaseActivity", "Invalid file = " + path);
            return null;
        }
        return path;
    }
}
