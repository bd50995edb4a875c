/*
 * Confirm button handler that asks through showCancelDialog instead of leaving the detail dialog
 * at once.
 */
package com.torberix.download;

import android.view.View;

// 从 BookDetailDialog 中独立出来的显示退出提示对话框监听器
class ShowCancelClickListener implements View.OnClickListener {
    final BookDetailDialog dialog;

    ShowCancelClickListener(BookDetailDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        dialog.showCancelDialog();
    }
}
