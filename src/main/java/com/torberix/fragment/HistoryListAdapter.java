/*
 * Adapts a BookShelf's groups to list rows. Each row shows the group name, a book count line, two
 * buttons and a check box. Rows get their data from data.getAssort by position, and only the row
 * equal to data.getCurrent() shows a checked box. The left button opens a delete confirmation and
 * the right one goes to ItemEditClickListener; both read the row position from their tag.
 */
package com.torberix.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.style.CommonStyle;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

public class HistoryListAdapter extends BaseAdapter {
    BookShelf data;
    Activity activity;
    /**
     * Created in the constructor with a style chosen by AppSettings.fullShown.
     */
    BookSelectDialog selectDialog;
    boolean editMode;
    public JsonObject getBook (int index) {
        return data.getAssort(index);
    }

    public void setEditMode (boolean val) {
        editMode = val;
    }

    public HistoryListAdapter (Context context, BookShelf book, boolean mode) {
        CommonStyle.load (context);
        // The context must be an Activity: it is cast here and later used to inflate rows and
        // build alerts.
        activity = (Activity) context;
        data = book;
        selectDialog = new BookSelectDialog (activity, AppSettings.fullShown ? R.style.BookSelect : R.style.BookSelectBlack);
        editMode = mode;
    }

    @Override
    public int getCount () {
        return data.getCount();
    }

    @Override
    public Object getItem (int index) {
        return getBook (index);
    }

    @Override
    public long getItemId (int index) {
        // Ids are just positions, so an id changes when an earlier group is removed.
        return index;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        JsonObject book = getBook(position);
        // A new row is inflated and styled once. Recycled rows reuse the holder stored in their
        // tag, so styling is not repeated.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.history_list_item, null);
            holder = new ItemViewHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.bookname);
            holder.summaryView = (TextView) convertView.findViewById(R.id.bookpath);
            holder.leftButton = (Button) convertView.findViewById(R.id.bookbtnfirst);
            holder.rightButton = (Button) convertView.findViewById(R.id.bookbtnsecond);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.bookselect);

            CommonStyle.applyBackground(convertView);
            CommonStyle.applyTextColor(holder.titleView);
            CommonStyle.applyTextColor(holder.summaryView);
            CommonStyle.applyTextColor(holder.checkBox);
            CommonStyle.applyButtonRemoveBackground(holder.leftButton);
            convertView.setTag(holder);
        }
        else {
            holder = (ItemViewHolder) convertView.getTag();
        }


        holder.titleView.setText (data.getAssortName(book));
        holder.summaryView.setText(data.getBookCountText(book));
        // Tags and listeners are set on every bind, because a recycled row may now show a
        // different position.
        holder.leftButton.setTag(position);
        holder.leftButton.setOnClickListener(new HistoryDeleteClickListener(this));
        holder.rightButton.setTag(position);
        holder.rightButton.setOnClickListener(new ItemEditClickListener (this));
        // Row 0 hides both buttons, so the first group cannot be deleted or edited from the list;
        // INVISIBLE keeps their space in the layout.
        if (position == 0) {
            holder.rightButton.setVisibility(View.INVISIBLE);
            holder.leftButton.setVisibility(View.INVISIBLE);
        }
        else {
            holder.rightButton.setVisibility(View.VISIBLE);
            holder.leftButton.setVisibility(View.VISIBLE);
        }

        // Only the current group shows its box. For example, if getCurrent() returns 2, row 2 is
        // checked and visible and every other row's box is hidden.
        if (position == data.getCurrent()) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
