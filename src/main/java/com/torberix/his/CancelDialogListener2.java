/*
 * Button handler that only cancels the dialog it was clicked in, so the item list and saved files
 * stay as they were.
 */
package com.torberix.his;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final BookFavDeleteClickListener listener;
    
    CancelDialogListener2(BookFavDeleteClickListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }


}
