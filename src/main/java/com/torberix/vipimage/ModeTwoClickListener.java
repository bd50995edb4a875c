/*
 * Click handler that calls applyAndDismiss(2) on the speech settings dialog;
 * ModeThreeClickListener differs only in the value.
 */
package com.torberix.vipimage;

import android.view.View;

class ModeTwoClickListener implements View.OnClickListener
{
            final SpeechSettingsDialog dialog;

            ModeTwoClickListener(SpeechSettingsDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                dialog.applyAndDismiss(2);
            }
}
