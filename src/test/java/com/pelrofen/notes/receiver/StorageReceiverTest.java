/*
 * Checks how MainActivity reacts to media broadcasts. An unmount or removal broadcast raises the
 * storage error dialog, and a mount broadcast dismisses it. Pressing the dialog's neutral button
 * while storage is still reported missing finishes the activity.
 */
package com.pelrofen.notes.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.hosecar.trainsimulate.R;
import com.pelrofen.notes.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageReceiverTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Storage is reported as mounted before the activity is built, so it starts up with
        // storage present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog media(String action) {
        activity.sendBroadcast(new Intent(action, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The card going away shows the storage error on the main screen; its return dismisses it. */
    @Test
    public void showsAndDismissesStorageError() {
        AlertDialog dialog = media(Intent.ACTION_MEDIA_UNMOUNTED);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.a_msg_dir_check_error_msg), shadowOf(dialog).getMessage().toString());
        // The dialog from the first broadcast is kept and checked, not the one this call returns.
        media(Intent.ACTION_MEDIA_MOUNTED);
        assertFalse(dialog.isShowing());
    }

    /** OK on the error while the card is still away ends the screen. */
    @Test
    public void okWithoutStorageFinishes() {
        // Storage is still reported as removed when OK is pressed, which is the case that ends the
        // screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        AlertDialog dialog = media(Intent.ACTION_MEDIA_REMOVED);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
