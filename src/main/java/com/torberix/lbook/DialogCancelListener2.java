/*
 * Dialog button that only cancels its dialog; the activity reference it holds is not used.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

/** 对话框取消按钮 */
class DialogCancelListener2 implements DialogInterface.OnClickListener {
    final TxtBookActivity activity;

    DialogCancelListener2(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
