/*
 * Wraps UpdateChecker.checkUpdate in a Runnable so the blocking network check can run on a
 * separate thread, using the application context of the given NoteApplication.
 */
package com.pelrofen.notes.app;

import android.content.Context;

class UpdateCheckRunnable implements Runnable
{
    final NoteApplication app;
    
    UpdateCheckRunnable(NoteApplication app)
    {
        this.app = app;
    }

    @Override
    public void run()
    {
        // 检查更新
        final Context ct = app.getApplicationContext();
        UpdateChecker.checkUpdate(ct);
    }
}
