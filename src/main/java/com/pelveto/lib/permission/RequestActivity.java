/*
 * Hosts RequestFragment and passes its own intent extras to it as the fragment's arguments; the
 * fragment finishes this activity.
 */
package com.pelveto.lib.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

public class RequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .add(RequestFragment.newInstance(getIntent().getExtras()), "REQUEST_FRAGMENT")
                .commitAllowingStateLoss();
        // Runs the add at once, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

}
