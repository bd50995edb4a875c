/*
 * Full-screen dialog for picking chapters with checkboxes, where each chapter's finished flag
 * serves as its checked state. showChapters takes a request id, title, preselected name and list,
 * and clears every flag. Row taps and the select-all box then edit the flags. Confirm and back
 * store whether any chapter is checked, and cancel stores false. Callers read the outcome back
 * through isConfirmed and getRequestId.
 */
package com.torberix.download;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.FullScreenDialog;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;
import com.torberix.style.BookSelectListStyle;

import java.util.ArrayList;

public class ChapterSelectDialog extends FullScreenDialog {
    /**
     * Read by the row click listener by position. The list is the caller's own object, so flag
     * changes here reach the caller's items.
     */
    ArrayList chapters;
    private ListView chapterListView = null;
    private boolean confirmed = false;
    private ChapterListAdapter adapter;
    private TextView selectAllLabel;
    private Button confirmButton;
    private TextView titleView;
    private int requestId = 0;
    int selectedIndex = 0;

    public ChapterSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Zero shows the plain label, and a positive count appends it in parentheses, e.g. 3 gives
     * label(3). A negative count leaves the text unchanged.
     */
    private void updateConfirmButton(int count) {
        if (count == 0) {
            this.confirmButton.setText(AareadApp.getResourceString(2131362176));
        } else if (count > 0) {
            this.confirmButton.setText(AareadApp.getResourceString(2131362176) + "(" + count + ")");
        }
    }

    private void populateList(String title, String selectedName, ArrayList list) {
        // The old adapter is detached before the list field is replaced. Every flag is reset, so
        // the dialog opens with nothing checked.
        this.chapterListView.setAdapter(null);
        this.chapterListView.postInvalidate();
        this.chapters = list;
        int size = this.chapters.size();
        for (int i = 0; i < size; i++) {
            ((ChapterItem) this.chapters.get(i)).finished = false;
        }
        this.adapter = new ChapterListAdapter(getContext(), 2130968600, this.chapters);
        this.adapter.setShowCheckBoxes(true);
        this.adapter.setSelectedName(selectedName);
        this.chapterListView.setAdapter(this.adapter);
        this.chapterListView.setOnItemClickListener(new ChapterListItemClickListener(this));
        refreshCheckedCount();
        this.chapterListView.requestFocus();
        this.chapterListView.bringToFront();
        this.chapterListView.setSelection(this.chapters.size() - 1);
        this.chapterListView.postInvalidate();
        this.titleView.setText(title);
    }

    /**
     * Sets every chapter's flag and switches the select-all label text. It sets the button count
     * to the full size when checking, or to 0 when clearing.
     */
    void setAllChecked(boolean checked) {
        ArrayList chapters = this.chapters;
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            ((ChapterItem) chapters.get(i)).finished = checked;
        }
        if (checked) {
            this.selectAllLabel.setText(AareadApp.getResourceString(2131362223));
            updateConfirmButton(this.chapters.size());
        } else {
            this.selectAllLabel.setText(AareadApp.getResourceString(2131362222));
            updateConfirmButton(0);
        }
        this.adapter.notifyDataSetChanged();
        this.chapterListView.postInvalidate();
    }

    /**
     * Stores the outcome before dismissing, so anything reacting to the dismissal can read it
     * through isConfirmed.
     */
    final void closeWithResult(boolean confirmed) {
        this.confirmed = confirmed;
        dismiss();
    }

    /**
     * Counts checked chapters by scanning the whole list. With 2 of 5 checked, the button reads
     * label(2).
     */
    final void refreshCheckedCount() {
        int count = 0;
        for (int i = 0; i < this.chapters.size(); i++) {
            if (((ChapterItem) this.chapters.get(i)).finished) {
                count++;
            }
        }
        updateConfirmButton(count);
    }

    /**
     * Stops at the first checked chapter. A null or empty list, or no checked chapter, closes as
     * not confirmed.
     */
    final void confirmSelection() {
        boolean hasChecked = false;
        if (!(this.chapters == null || this.chapters.size() == 0)) {
            ArrayList list = this.chapters;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (((ChapterItem) list.get(i)).finished) {
                    hasChecked = true;
                    break;
                }
            }
        }
        closeWithResult(hasChecked);
    }

    public void showChapters(int requestId, String title, String selectedName, ArrayList list) {
        // show() comes first because the first show runs onCreate, which looks up the views that
        // populateList uses.
        show();
        this.requestId = requestId;
        populateList(title, selectedName, list);
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public int getRequestId() {
        return this.requestId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968599);
        BookSelectListStyle.apply(getContext(), getWindow());
        this.selectAllLabel = (TextView) findViewById(2131558462);
        this.confirmButton = (Button) findViewById(2131558468);
        this.confirmButton.setOnClickListener(new ChapterSelectConfirmListener(this));
        ((Button) findViewById(2131558470)).setOnClickListener(new ChapterSelectCancelListener(this));
        this.titleView = (TextView) findViewById(2131558460);
        ((CheckBox) findViewById(2131558461)).setOnCheckedChangeListener(new ChapterSelectAllListener(this));
        this.chapterListView = (ListView) findViewById(2131558464);
        setFullScreen();
    }

    /**
     * Back is consumed and treated like confirm. It fires once per press, since repeats and key-up
     * are ignored. Other keys go to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            confirmSelection();
        }
        return true;
    }
}
