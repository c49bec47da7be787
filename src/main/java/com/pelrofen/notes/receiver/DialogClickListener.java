/*
 * Handles the OK button of the storage error dialog: it rechecks that external storage is readable
 * and, if so, dismisses the shared dialog; otherwise it ends the activity with RESULT_FIRST_USER.
 */
package com.pelrofen.notes.receiver;

import android.app.Activity;
import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	DialogClickListener(Activity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (StorageChecker.isExternalStorageUsable(false)) {
			try {
				StorageChecker.errorDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			activity.setResult(Activity.RESULT_FIRST_USER);
			activity.finish();
		}
	}
}
