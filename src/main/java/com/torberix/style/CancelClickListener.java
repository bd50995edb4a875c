/*
 * Dialog button handler that cancels its dialog, so any cancel listener on that dialog runs too.
 */
package com.torberix.style;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final StyleExplorer explorer;

    CancelClickListener(StyleExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
