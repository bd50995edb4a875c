/*
 * Dialog button that only cancels its dialog; the explorer reference it holds is not used.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

/** 取消按钮 */
class ExplorerCancelListener2 implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;

    ExplorerCancelListener2(TxtExplorer exp) {
        this.explorer = exp;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
