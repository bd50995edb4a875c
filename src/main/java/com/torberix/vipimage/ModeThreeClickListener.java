/*
 * Click handler that calls applyAndDismiss(3) on the speech settings dialog; ModeTwoClickListener
 * differs only in the value.
 */
package com.torberix.vipimage;

import android.view.View;

class ModeThreeClickListener implements View.OnClickListener
{
            final SpeechSettingsDialog dialog;

            ModeThreeClickListener(SpeechSettingsDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                dialog.applyAndDismiss(3);
            }
}
