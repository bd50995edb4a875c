/*
 * Asks for confirmation before a shelf row is deleted. It builds a yes/no alert on the adapter's
 * activity. Yes hands the row position to ItemDeleteListener and no goes to ItemCancelListener.
 */
package com.torberix.fragment;

import android.app.AlertDialog;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.R;

class HistoryDeleteClickListener implements android.view.View.OnClickListener  {
    final HistoryListAdapter adapter;

    HistoryDeleteClickListener(HistoryListAdapter base) {
        adapter = base;
    }

    @Override
    public void onClick (View view) {
        // The tag holds the row position set by HistoryListAdapter.getView; parseInt would throw
        // on a tag that is not an integer.
        final int position = Integer.parseInt(view.getTag().toString());
        AlertDialog.Builder alert = new AlertDialog.Builder (adapter.activity);
        String title = AareadApp.getResourceString (R.string.confirm_delete);
        alert.setTitle (title);
        String prompt = AareadApp.getResourceString (R.string.delete_confirm);
        alert.setMessage (prompt);
        alert.setPositiveButton (AareadApp.getResourceString (R.string.ok_yes), new ItemDeleteListener (this, position));
        alert.setNegativeButton (AareadApp.getResourceString (R.string.no_cancel), new ItemCancelListener (this));

        alert.show();
    }
}
