package com.torberix;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text span that opens privacy.html in the activity's dialog under the privacy title. It
 * draws in the app's primary color with no underline.
 */
class MainPrivacyClickableSpan extends ClickableSpan {

    private final MainActivity activity;

    MainPrivacyClickableSpan(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        activity.showDialog("《隐私政策》", "privacy.html");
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
