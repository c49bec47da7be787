/*
 * Shows a short locate-failed toast and hides MapActivity's progress indicator.
 * MapLocationCallback posts it to the activity's handler, so both UI calls run on that handler's
 * thread.
 */
package com.pelrofen.notes.activity;

import android.widget.Toast;

import com.hosecar.trainsimulate.R;

class LocateFailedRunnable implements Runnable {
    final MapLocationCallback listener;

    LocateFailedRunnable(MapLocationCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Toast.makeText(listener.activity.getApplicationContext(), R.string.a_msg_locate_failed,
                Toast.LENGTH_SHORT).show();
        listener.activity.hideProgress();
    }
}
