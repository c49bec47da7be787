package com.pelrofen.actionbar;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

/**
 * An activity with fragments and the platform's action bar.
 */
public class ActionBarActivity extends FragmentActivity {

    /** The action bar, or null in a window without one. */
    public ActionBar getCustomActionBar() {
        // This is the platform bar itself; no other bar stands in for it.
        return getActionBar();
    }
}
