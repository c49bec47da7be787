/*
 * Builds the About dialog from an inflated layout, filling in the formatted app version and
 * wrapping the view in an alert dialog with a title and a single OK button.
 */
package com.pelrofen.notes.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.hosecar.trainsimulate.R;

public class AboutDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View v = activity.getLayoutInflater().inflate(R.layout.about, null);
		String aboutStr = getString(R.string.a_about_app_version,
				getString(R.string.app_version));
		((TextView) v.findViewById(R.id.app_version)).setText(aboutStr);

		TextView emailText = (TextView) v.findViewById(R.id.email);
		emailText.setOnTouchListener(new AboutTouchListener(this));
		// The email view keeps its touch listener, but GONE hides it and frees its layout space,
		// so it never receives touches.
		emailText.setVisibility(View.GONE);

		builder.setView(v).setTitle(R.string.a_action_about)
				.setPositiveButton(R.string.ok, new AboutDismissListener(this));
		return builder.create();
	}
}
