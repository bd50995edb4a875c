/*
 * Owns a full-screen PopupWindow that shows a PhotoView inflated from R.layout.vipimage. The popup
 * is built in the constructor. show centres it over a base view, and setImage forwards content to
 * the PhotoView. Clicks on the photo or on the root view dismiss it through DismissClickListener2
 * and OutsideClickListener, which read popupWindow directly.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torberix.R;

public class TapListener {
    private Activity activity;
    private BookViewListener listener;
    private View popupView;
    private PhotoView photoView;
    /**
     * Package-visible because DismissClickListener2 and OutsideClickListener dismiss it directly.
     */
    PopupWindow popupWindow = null;

    public TapListener(Activity activity, BookViewListener listener) {
        this.activity = activity;
        this.listener = listener;
        createPopup();
    }

    private void createPopup() {
        popupView = View.inflate(activity, R.layout.vipimage, null);
        photoView = (PhotoView) popupView.findViewById(R.id.photoPopupView);
        photoView.setOnClickListener(new DismissClickListener2(this));
        popupView.setOnClickListener(new OutsideClickListener(this));
        popupView.setFocusable(true);
        popupView.setFocusableInTouchMode(true);
        // Matches the parent in both directions and is focusable (last argument true).
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ColorDrawable dw = new ColorDrawable(-00000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);

    }

    private void applyFlags(View view) {
        SystemUiHelper.applySystemUi(view);
    }

    public void dismiss()
    {
        popupWindow.dismiss();
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }

    public void show(View base) {
        if (popupWindow == null) {
            createPopup();
        }
        if (popupWindow == null) return;
        // If the popup is already visible, show does nothing.
        if (popupWindow.isShowing()) {
            return;
        }
        // The popup is shown unfocusable first, so its window doesn't take focus before the system
        // UI flags are applied when AppSettings.fullScreen is set. Only then is it made focusable
        // and updated.
        popupWindow.setFocusable(false);
        popupWindow.update();
        popupWindow.showAtLocation(base, Gravity.CENTER, 0, 0);
        if (AppSettings.fullScreen) {
            applyFlags(popupWindow.getContentView());
        }
        popupWindow.setFocusable(true);
        popupWindow.update();

    }

    public void setImage(GlyphBatch title) {
        // Does nothing when there is no PhotoView; otherwise passes this listener along with the
        // batch.
        if (photoView != null) {
            photoView.setImage(title, this);
        }
    }

}
