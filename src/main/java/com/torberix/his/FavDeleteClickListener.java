/*
 * Delete-click handler for a favorites row: it opens a confirmation dialog whose confirm button
 * removes and saves that row, while cancel just closes the dialog.
 */
package com.torberix.his;

import android.app.AlertDialog;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.R;

class FavDeleteClickListener implements View.OnClickListener {

    final BookFavAdapter adapter;

    FavDeleteClickListener(final BookFavAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        // The clicked view's tag must hold the row index, because its text is parsed as an int
        // when the click arrives.
        final int pos = Integer.parseInt(v.getTag().toString());
        AlertDialog ad = (new android.app.AlertDialog.Builder(adapter.getContext())).setTitle(AareadApp.getResourceString(R.string.hint)).setMessage("\u662F\u5426\u5220\u9664\u4E66\u7B7E?").setPositiveButton(AareadApp.getResourceString(R.string.confirm), new ConfirmFavDeleteListener(this, pos)).setNegativeButton(AareadApp.getResourceString(R.string.cancel), new CancelFavDeleteListener(this)).create();
        ad.show();
    }
}
