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
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        if (savedInstanceState == null) {
            PickCoverFragment fragment = PickCoverFragment.newInstance(getIntent().getIntExtra("use_mode", 1));
            fragment.setNoteId(getIntent().getLongExtra("edit_id", 0));
            // On the back stack, so the fragment's dismiss pops it.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }
}
