package com.cylenia.android.pingdomapp.ui.activity;

import android.support.v4.app.Fragment;

import com.cylenia.android.prime.R;

/**
 * Activity that shows its screens as fragments in its {@code R.id.container}.
 */
public class BaseFragmentActivity extends BaseActivity {

    /**
     * Shows the fragment in place of the current one; back returns to the current one.
     */
    public void pushChildFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
