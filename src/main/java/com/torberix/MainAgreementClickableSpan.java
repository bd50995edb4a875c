/*
 * Clickable text span that opens user.html in the activity's dialog under the agreement title. It
 * draws in the app's primary color with no underline.
 */
package com.torberix;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class MainAgreementClickableSpan extends ClickableSpan {

    private final MainActivity activity;

    MainAgreementClickableSpan(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.showDialog("《用户协议》", "user.html");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link color and turns underlining on; the two calls after it override
        // both.
        super.updateDrawState(ds);
        ds.setColor(activity.getResources().getColor(R.color.app_colorPrimary));
        ds.setUnderlineText(false);
    }
}
