/*
 * Static helpers that test the external storage state, measure free space on external storage and
 * on the data partition, and warn with toasts or a blocking dialog. The update methods store their
 * result in AppFlags: external storage in the visible flag, internal storage in the enabled flag.
 * The ensure methods then read that flag straight back, so the two must run in that order. One
 * error dialog is kept in a static field shared with DialogClickListener, and
 * checkStorageAndNotify runs every check for an activity.
 */
package com.pelrofen.notes.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.notes.app.AppFlags;

import java.io.File;
import java.io.IOException;

public class StorageChecker {

    /**
     * Package-visible so DialogClickListener can dismiss it; null until the first showErrorDialog
     * call, after which it keeps the last built dialog even once dismissed.
     */
    static AlertDialog errorDialog = null;
     
    public static boolean isExternalStorageWritable() {
        return isExternalStorageUsable(true);
    }

    /**
     * With needWritable false, mounted or read-only media count as usable. With needWritable true,
     * only mounted media where a probe file can be created in DCIM count, and a read-only state
     * falls to the last branch and gives false.
     */
    public static boolean isExternalStorageUsable(boolean needWritable) {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
            if (needWritable)
                mExternalStorageWriteable = canWriteExternalDcim();
        } else if (!needWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return mExternalStorageAvailable && (mExternalStorageWriteable || !needWritable);

    }

    /**
     * Creates the DCIM folder if it is missing, then creates and deletes a .probe file. Any stale
     * probe is removed first so createNewFile isn't refused because the file already exists.
     * Failing to make the folder or the file, or an IOException, gives false.
     */
    private static boolean canWriteExternalDcim() {
        
        boolean bRet = false;
        // 检查是否可以在外置存储上Make dir, write文件
        String strDCIMPath = Environment.getExternalStorageDirectory().toString() + "/DCIM"; 
        
        File file = new File(strDCIMPath);  
        if (file.isDirectory() || file.mkdirs()) {
          File probe = new File(strDCIMPath,".probe");
          try { 
            if (probe.exists()) {
              probe.delete(); 
            }
            if (probe.createNewFile()) {
              //if you succeed, delete the file, return success
              probe.delete();
              bRet = true;
            }
          } catch (IOException e) {}  //IOException tells us you don't have permission
            
          
        }
        
        return bRet;
        
    }

    /**
     * Update space flag.
     * 
     * @param criticalSize
     *            the minimum free space in bytes
     */
    public static void updateExternalSpaceFlag(long criticalSize) {
        // When external storage isn't writable the flag is left as it was, so ensureExternalSpace
        // then reports the earlier result. Example: 1000 free blocks of 4096 bytes are 4,096,000
        // bytes, under the 5,242,880-byte default, so the flag becomes true.
        if (isExternalStorageWritable()) {
            String sdcard = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(sdcard);
            long blockCount = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();
            CommonUtil.logInfo("S", "storage remain:" + blockCount * blockSize);
            if (blockCount * blockSize < criticalSize) {
                AppFlags.setVisible(true);
            } else {
                AppFlags.setVisible(false);
            }
        }
        
    }

    public static void updateInternalSpaceFlag(long criticalSize) {
        File path0 = Environment.getDataDirectory();
        StatFs stat = null;
        // A NoClassDefFoundError from StatFs is only logged and leaves the enabled flag unchanged.
        try {
            stat = new StatFs(path0.getPath());
            long blockCount = stat.getAvailableBlocks();
            long blockSize = stat.getBlockSize();
            if (blockCount * blockSize < criticalSize) {
                AppFlags.setEnabled(true);
            } else {
                AppFlags.setEnabled(false);
            }

        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

    }

    
    /**
     * Returns true, after showing a toast, when the flag just updated says free space is below
     * criticalSize.
     */
    public static boolean ensureExternalSpace(Context context, long criticalSize) {
        updateExternalSpaceFlag(criticalSize);
        boolean ret = false;
        if (AppFlags.getVisible()) {
            showNotEnoughSpaceToast(context);
            ret = true;
        }
        
        return ret;
    }

    public static boolean ensureInternalSpace(Context context, long criticalSize) {
        updateInternalSpaceFlag(criticalSize);
        boolean ret = false;
        if (AppFlags.getEnabled()) {
            showInternalLowToast(context);
            ret = true;
        }
        return ret;
    }
    
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, the default limit for both the external and the internal
     * check.
     */
    public static boolean ensureExternalSpace(Context context) {
        return ensureExternalSpace(context, 5*1024 * 1024);
    }
    
    public static boolean ensureInternalSpace(Context context) {
        return ensureInternalSpace(context, 5*1024 * 1024);
    }
    
    public static void showNotEnoughSpaceToast(Context context) {
        Toast.makeText(context, R.string.a_msg_not_enough_space, Toast.LENGTH_LONG).show();
    }
    
    public static void showInternalLowToast(Context context) {
        Toast.makeText(context, R.string.a_msg_internal_storage_low, Toast.LENGTH_LONG).show();
    }

    public static void showErrorDialog(Activity activity) {
        DialogClickListener l = new DialogClickListener(activity);
        // A new dialog is built only when none is showing, so repeated unmount events don't stack
        // dialogs. It can't be cancelled by back or by an outside touch, so the OK button and its
        // listener are the only way out.
        if (errorDialog == null || !errorDialog.isShowing()) {
            errorDialog = new AlertDialog.Builder(activity).setCancelable(false)
                    .setTitle(activity.getString(R.string.a_title_error))
                    .setMessage(activity.getString(R.string.a_msg_dir_check_error_msg))
                    .setNeutralButton(R.string.ok, l).create();
            try {
                errorDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            try {
                errorDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * A null activity does nothing. The space checks run even after the error dialog is shown, so
     * a toast can appear alongside it.
     */
    public static void checkStorageAndNotify(Activity activity) {

        if (activity == null)
            return;

        // SD卡检查
        boolean external_storage_state = StorageChecker.isExternalStorageUsable(false);
        if (!external_storage_state) {
            StorageChecker.showErrorDialog(activity);
        }

        StorageChecker.ensureExternalSpace(activity);
        StorageChecker.ensureInternalSpace(activity);
    }
}
