/*
 * Opens NoteApplication.updateUrl, filled in by UpdateChecker from the server response, in an
 * activity that handles the view action when the update dialog's positive button is pressed.
 */
package com.pelrofen.notes.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelrofen.audio.CommonUtil;

class UpdateClickListener implements DialogInterface.OnClickListener
{
    // 保持整合的 activity 对象
    private final Activity activity;
    
    /**
     * 构造函数
     * @param activity 整合 activity
     */
    UpdateClickListener(Activity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        String url = NoteApplication.updateUrl;
        // Only NullPointerException is caught and logged. The clicked button index is not
        // consulted.
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
        catch (NullPointerException exception)
        {
            CommonUtil.logWarn("AppUtil", exception.getMessage());
        }
    }
}
