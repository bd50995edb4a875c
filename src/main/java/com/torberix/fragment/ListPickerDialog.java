/*
 * Shows a list of strings in a full-screen dialog with a search box that narrows the list as the
 * user types. open stores the list and shows it through the current filter text. Tapping a row
 * stores that string in selected and closes the dialog; cancel closes it with selected null.
 */
package com.torberix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.style.UiStyle;
import com.torberix.util.json.JsonObject;

import java.util.ArrayList;

public class ListPickerDialog extends FullScreenDialog {
    private EditText searchInput;
    private ListView listView;
    private Button confirmButton;
    private String[] items;
    /**
     * Holds exactly what the list view shows, so a click position indexes this array rather than
     * items.
     */
    Object[] filteredItems;
    TextWatcher textWatcher = new ListPickerTextWatcher(this);
    public String selected = null;

    public ListPickerDialog (Context context, int style) {
        super(context, style);
    }

    private void showItems (Object[] itemList) {
        ArrayAdapter pathAdapter = new ArrayAdapter (this.getContext().getApplicationContext(), R.layout.paths_list_item,  itemList);
        listView.setAdapter(pathAdapter);
    }

    boolean applyFilter (String value) {
        filteredItems = filterItems (value);
        showItems(filteredItems);
        return false;
    }

    /**
     * Matching is a case-sensitive substring test that keeps the list order, and an empty filter
     * keeps every item. For example, items {"ab","cb","d"} filtered by "b" give {"ab","cb"}.
     */
    private Object[] filterItems (String value) {
        int i;
        ArrayList al = new ArrayList();
        for (i = 0; i < items.length; i++) {
            int pos = items[i].indexOf (value);
            if (value.length() == 0 || pos != -1)
                al.add (items[i]);
        }
        return al.toArray();
    }

    /**
     * show runs first so onCreate has found searchInput and listView before filtering. selected is
     * reset so an earlier pick is not reported again.
     */
    public void open (String[] list) {
        show();
        selected = null;
        items = list;
        applyFilter (searchInput.getText().toString());
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.list_picker);
        JsonObject prefItemsMap = UiStyle.loadUiWindow(getContext(), getWindow(), R.id.windowFrame, R.id.windowTitle, 2131558460, R.id.filterArea, R.id.buttonPane);
        UiStyle.applyButtonWindow(getContext(), getWindow(), prefItemsMap, UiStyle.returnButtonKey, R.id.cancel);

        searchInput = (EditText) findViewById (R.id.listPickerText);
        listView = (ListView) findViewById (R.id.filterArea);
        confirmButton = (Button) findViewById (R.id.cancel);

        confirmButton.setOnClickListener (new ListPickerCancelListener(this));
        searchInput.addTextChangedListener (textWatcher);
        listView.setOnItemClickListener (new ListPickerItemClickListener(this));
        setFullScreen();
        // Clearing this flag lets the dialog's text field take focus and raise the soft keyboard.
        getWindow().clearFlags (WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
