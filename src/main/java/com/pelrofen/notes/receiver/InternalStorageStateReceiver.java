/*
 * Reacts to the system's low and restored internal storage broadcasts by rechecking free space on
 * the data partition through StorageChecker, which shows a toast while space is short.
 */
package com.pelrofen.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelrofen.audio.CommonUtil;

public class InternalStorageStateReceiver extends BroadcastReceiver
{
    private IntentFilter intentFilter;
    
    public InternalStorageStateReceiver()
    {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        CommonUtil.logError("InternalStorageStateReceiver", intent.getAction());
        handleStorageEvent(context, intent);
    }
    
    public IntentFilter getIntentFilter() {
        return intentFilter;
    }
    
    /**
     * Both actions run the same check, so whether a toast appears depends on the free space
     * measured at delivery, not on which broadcast arrived.
     */
    private void handleStorageEvent(Context context,Intent intent) {
        
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_DEVICE_STORAGE_LOW))
        {
            StorageChecker.ensureInternalSpace(context);
        } else if(action.equals(Intent.ACTION_DEVICE_STORAGE_OK)) 
        {
            StorageChecker.ensureInternalSpace(context);
        }
    }
    
}
