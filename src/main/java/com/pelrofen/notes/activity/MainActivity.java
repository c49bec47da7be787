/*
 * Hosts the notebook grid fragment, keeps two storage-state receivers registered for the screen's
 * lifetime, and checks storage once on creation. On a fresh start it either offers back an
 * unfinished edit, when the note_saved preference is set, or shows the update dialog, never both.
 * Menu items go to the grid fragment before the base class sees them.
 */
package com.pelrofen.notes.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.hosecar.trainsimulate.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.notes.app.AppUtil;
import com.pelrofen.notes.fragment.NoteGridFragment;
import com.pelrofen.notes.receiver.ExternalStorageStateReceiver;
import com.pelrofen.notes.receiver.InternalStorageStateReceiver;
import com.pelrofen.notes.receiver.StorageChecker;

/** The main screen: the grid of notebooks and its menu. */
public class MainActivity extends ActionBarActivity {
    private NoteGridFragment gridFragment;
    private ExternalStorageStateReceiver externalReceiver;
    private InternalStorageStateReceiver internalReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gridFragment = (NoteGridFragment) getSupportFragmentManager().findFragmentById(R.id.note_grid_fragment);
        externalReceiver = new ExternalStorageStateReceiver(this);
        // Each receiver registered here is unregistered in onDestroy, and the pairs must stay
        // matched or the system reports a leaked receiver.
        registerReceiver(externalReceiver, externalReceiver.getIntentFilter());
        internalReceiver = new InternalStorageStateReceiver();
        registerReceiver(internalReceiver, internalReceiver.getIntentFilter());
        StorageChecker.checkStorageAndNotify(this);

        // An edit left unfinished last time is offered back before anything else; declining
        // drops it, as a normal save does.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A null savedInstanceState means a fresh start, so the question is not asked again after
        // a rotation or other recreation.
        if (savedInstanceState == null && preferences.getBoolean("note_saved", false)) {
            new AlertDialog.Builder(this).setMessage(R.string.a_msg_restore_note)
                    .setPositiveButton(android.R.string.ok, new RestoreNoteListener(this, preferences))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                            preferences.edit().putBoolean("note_saved", false).commit()).show();
        } else {
            AppUtil.showUpdateDialog(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment gets first refusal, and only items it does not handle reach the base class.
        return gridFragment.handleMenuItem(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The receiver's activity reference is cleared before the receiver is unregistered.
        externalReceiver.clearActivity();
        unregisterReceiver(externalReceiver);
        unregisterReceiver(internalReceiver);
        StorageChecker.dismissErrorDialog();
        super.onDestroy();
    }
}
