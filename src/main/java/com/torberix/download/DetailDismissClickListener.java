/*
 * Cancel button handler that dismisses the detail dialog directly, the same result the back key
 * gives.
 */
package com.torberix.download;

import android.view.View;

// 从 BookDetailDialog 中独立出来的返回点击监听器
class DetailDismissClickListener implements View.OnClickListener {
    final BookDetailDialog dialog;

    DetailDismissClickListener(BookDetailDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
}
