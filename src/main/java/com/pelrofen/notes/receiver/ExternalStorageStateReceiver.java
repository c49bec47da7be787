/*
 * Listens for broadcasts about external media being mounted or removed, and passes each one to
 * StorageChecker. When the media is lost, it shows the blocking error dialog on the attached
 * activity. When the media is mounted, it dismisses that dialog and rechecks free space. The owner
 * registers the receiver with getIntentFilter and swaps its activity with setActivity or
 * clearActivity.
 */
package com.pelrofen.notes.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelrofen.audio.CommonUtil;

public class ExternalStorageStateReceiver extends BroadcastReceiver {

	private Activity activity;
	private IntentFilter intentFilter;

	public ExternalStorageStateReceiver(Activity act) {
		super();
		activity = act;
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file URI for the mount point, and a filter with no data scheme
		// only matches intents without data, so without this line none of these actions would be
		// delivered.
		intentFilter.addDataScheme("file");
	}

	public void clearActivity() {
		activity = null;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		CommonUtil.logError("ExternalStorageStateReceiver", intent.getAction());
		handleStorageEvent(context,intent);
	}

	public IntentFilter getIntentFilter() {
		return intentFilter;
	}

	private void handleStorageEvent(Context context,Intent intent) {

		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
				|| action.equals(Intent.ACTION_MEDIA_REMOVED)
				|| action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
			if (activity != null)
				StorageChecker.showErrorDialog(activity);
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			StorageChecker.dismissErrorDialog();
			StorageChecker.ensureExternalSpace(context);
		}

	}

}
