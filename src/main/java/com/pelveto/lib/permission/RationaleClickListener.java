/*
 * Handles the positive button of the rationale dialog by asking the fragment to request that one
 * permission again. The stored index is reused as the request code.
 */
package com.pelveto.lib.permission;

import android.content.DialogInterface;

/**
 * Dialog的点击回调
 */
class RationaleClickListener implements DialogInterface.OnClickListener {

    final RequestFragment fragment;
    final String permission;
    final int requestCode;

    RationaleClickListener(RequestFragment fragment, String permission, int requestCode) {
        this.fragment = fragment;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button this listener is attached to triggers the
        // request.
        fragment.requestPermission(this.permission, this.requestCode);
    }
}
