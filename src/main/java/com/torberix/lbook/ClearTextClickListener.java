/*
 * Empties the given EditText when its view is clicked; the stored activity is not used by onClick.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.EditText;

class ClearTextClickListener implements View.OnClickListener {
    final TxtBookActivity activity;
    final EditText editText;

    ClearTextClickListener(TxtBookActivity act, EditText et) {
        this.activity = act;
        this.editText = et;
    }

    @Override
    public void onClick(View v) {
        editText.setText("");
    }
}
