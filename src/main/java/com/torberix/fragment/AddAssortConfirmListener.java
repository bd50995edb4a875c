/*
 * Handles the OK button of the add-assort name prompt. A trimmed name that is not empty becomes a
 * new assort on the owner's shelf and the list redraws; an empty or all-space name shows an error
 * toast instead.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.R;

class AddAssortConfirmListener implements android.content.DialogInterface.OnClickListener {
    final AssortDialog owner;
    final EditText input;

    AddAssortConfirmListener(AssortDialog owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        String text = this.input.getText().toString().trim();
        if (text.length() > 0) {
            arg0.cancel();
            owner.bookShelf.addAssort(text);
            // Redraws the assort list so the newly appended entry shows at its end.
            owner.adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this.owner.activity,
                    AareadApp.getResourceString(R.string.str_error_input_name),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
