/*
 * Shows a full-screen dialog with two lists for editing which entries belong to one book on a
 * shelf. One list holds candidate items from BooklistAdapter and the other the book's current
 * children from JsonBookAdapter. Tapping a row in either list moves that entry to the other list
 * through the click listeners. Both adapters are built on the same BookShelf and book object.
 */
package com.torberix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.style.UiStyle;
import com.torberix.util.json.JsonObject;

public class BookSelectDialog extends FullScreenDialog {
    JsonObject book;
    BookShelf data;
    BooklistAdapter listAdapter;
    JsonBookAdapter treeAdapter;
    private ListView listView;
    private ListView secondListView;
    private Button confirmButton;

    public BookSelectDialog (Context context, int style) {
        super(context, style);
    }

    /**
     * show() must come first: the list views are looked up in onCreate, which runs on the first
     * show, and setting adapters before that would reach null views.
     */
    public void loadData (BookShelf data, JsonObject book, boolean render) {
        show();
        this.data = data;
        this.book = book;

        treeAdapter = new JsonBookAdapter(activity, this.data, this.book);
        listAdapter = new BooklistAdapter(activity, this.data, this.book, render);
        secondListView.setAdapter (treeAdapter);
        listView.setAdapter (listAdapter);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.book_select);
        JsonObject prefItemsMap = UiStyle.loadUiWindow(getContext(), getWindow(), R.id.windowFrame, R.id.windowTitle, 2131558460, R.id.secondbookslist, R.id.buttonPane);
        UiStyle.applyButtonWindow(getContext(), getWindow(), prefItemsMap, UiStyle.returnButtonKey, R.id.cancel);

        listView = (ListView) findViewById (R.id.secondbookslist);
        secondListView = (ListView) findViewById (R.id.booksSecondList);
        confirmButton = (Button) findViewById (R.id.cancel);

        confirmButton.setOnClickListener (new BookSelectCancelListener(this));
        listView.setOnItemClickListener (new BookSelectItemClickListener(this));
        secondListView.setOnItemClickListener (new BookSelectSecondItemClickListener(this));

        setFullScreen();
    }
}
