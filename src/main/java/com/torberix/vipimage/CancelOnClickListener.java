/*
 * Dialog button handler used by TtsSpeaker's alert. Pressing the button cancels the dialog,
 * whatever button index arrives.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener {

    CancelOnClickListener(TtsSpeaker ttsSpeaker) {
        this.speaker = ttsSpeaker;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    final TtsSpeaker speaker;
}
