/*
 * Cancel button of the delete prompt that FavDeleteClickListener shows; its only effect is
 * cancelling the dialog, leaving the list unchanged.
 */
package com.torberix.his;

import android.content.DialogInterface;

class CancelFavDeleteListener implements DialogInterface.OnClickListener {
    final FavDeleteClickListener listener;

    CancelFavDeleteListener(FavDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }


}
