/*
 * Full-screen dialog that lists a BookShelf's assorts and lets the user pick one, add a named one,
 * or toggle the allow-repeat setting. onCreate looks up the views and wires them to the small
 * listener classes in this package. Those listeners reach back through the package-visible
 * bookShelf, adapter and allowRepeat fields. open() calls show() before anything else, so onCreate
 * has created the check box and list it then fills.
 */
package com.torberix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.style.UiStyle;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

public class AssortDialog extends FullScreenDialog {
    BookShelf bookShelf;
    HistoryListAdapter adapter;
    private ListView listView;
    private Button cancelButton;
    private Button addButton;
    private CheckBox repeatCheckBox;
    /**
     * Working copy of the repeat flag; saveRepeat() compares it with AppSettings.allowRepeat to
     * decide whether anything needs writing.
     */
    boolean allowRepeat = false;

    public AssortDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Persists allowRepeat to the 'aareaderconfig' preferences and mirrors it into
     * AppSettings.allowRepeat, skipping both when they already match.
     */
    final void saveRepeat() {
        if (AppSettings.allowRepeat != allowRepeat) {
            SharedPreferences settings = activity.getSharedPreferences("aareaderconfig",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("allowRepeat", allowRepeat);
            // commit() writes synchronously, so the preference is stored before the in-memory
            // setting is updated.
            editor.commit();
            AppSettings.allowRepeat = allowRepeat;
        }
    }

    /**
     * Builds a fresh name prompt on every call; its OK listener validates the name and adds the
     * assort, and its Cancel listener only closes the prompt.
     */
    final void showAddDialog() {
        final EditText inputServer = new EditText(activity);
        inputServer.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AareadApp.getResourceString(R.string.str_input_assort_name))
                .setView(inputServer)
                .setPositiveButton(AareadApp.getResourceString(R.string.str_ok), new AddAssortConfirmListener(this, inputServer))
                .setNegativeButton(AareadApp.getResourceString(R.string.str_cancel), new CancelDialogListener(this));
        builder.show();
    }

    public void open(BookShelf bookShelf) {
        // On first show this runs onCreate, which sets repeatCheckBox and listView; both are used
        // below.
        this.show();

        this.bookShelf = bookShelf;

        this.allowRepeat = AppSettings.allowRepeat;
        // If this changes the check state, RepeatCheckListener fires, but because allowRepeat
        // already equals AppSettings.allowRepeat its saveRepeat call writes nothing.
        this.repeatCheckBox.setChecked(this.allowRepeat);

        // A new adapter is built on every open so it reflects the shelf and repeat flag passed in.
        this.adapter = new HistoryListAdapter(activity, this.bookShelf, this.allowRepeat);
        this.listView.setAdapter(adapter);
    }

    /**
     * Does nothing until open() has created an adapter.
     */
    public void refresh() {
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.assort_view);
        // Styles the title bar, list and panel from the UI config; the returned config also
        // supplies the return and add button styles applied next.
        JsonObject config = UiStyle.loadUiWindow(this.getContext(), this.getWindow(),
                R.id.titlebar, R.id.titletext, R.id.titlebk, R.id.assortlist, R.id.assortpanel);
        UiStyle.applyButtonWindow(this.getContext(), this.getWindow(),
                config, UiStyle.returnButtonKey, R.id.returnbtn);
        UiStyle.applyButtonWindow(this.getContext(), this.getWindow(),
                config, UiStyle.addButtonKey, R.id.title_add);
        this.listView = (ListView) findViewById(R.id.assortlist);

        this.cancelButton = (Button) findViewById(R.id.returnbtn);
        this.cancelButton.setOnClickListener(new DismissClickListener(this));

        this.addButton = (Button) findViewById(R.id.title_add);
        this.addButton.setOnClickListener(new AddAssortClickListener(this));

        this.repeatCheckBox = (CheckBox) findViewById(R.id.chkAllowRepeat);
        this.repeatCheckBox.setOnCheckedChangeListener(new RepeatCheckListener(this));

        // Tapping a row makes it the shelf's current assort and closes this dialog.
        this.listView.setOnItemClickListener(new AssortItemClickListener(this));

        this.setFullScreen();
    }
}
