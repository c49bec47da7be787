package com.pelrofen.notes.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.pelrofen.notes.fragment.PickCoverFragment;

/**
 * The phone's cover picker: PickCoverFragment in a screen of its own, which ends when the
 * fragment closes.
 */
public class CoverActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the picker is shown, so the pop that empties the back stack is always
        // heard.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // After recreation the fragment manager restores the picker, so a second one must not be
        // added.
        if (savedInstanceState == null) {
            // Defaults are use mode 1 and note id 0 when the intent carries neither.
            PickCoverFragment fragment = PickCoverFragment.newInstance(getIntent().getIntExtra("use_mode", 1));
            fragment.setNoteId(getIntent().getLongExtra("edit_id", 0));
            // On the back stack, so closing the picker pops it.
            fragment.show(getSupportFragmentManager().beginTransaction().addToBackStack(null), "PickCoverFragment");
        }
    }

    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }
}
