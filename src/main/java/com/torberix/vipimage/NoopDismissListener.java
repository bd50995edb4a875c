/*
 * Popup dismiss listener whose onDismiss is empty, so closing a popup that carries it triggers no
 * activity-side work.
 */
package com.torberix.vipimage;

import android.widget.PopupWindow;

class NoopDismissListener implements PopupWindow.OnDismissListener
{
        final VipImageActivity activity;

        NoopDismissListener(VipImageActivity activity)
		{
			this.activity = activity;
		}

        @Override
        public void onDismiss()
		{
		}
}
