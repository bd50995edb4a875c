package com.torberix.style;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torberix.R;

import java.util.List;

public class StyleAdapter extends ArrayAdapter {
    /**
     * This is the same list handed to ArrayAdapter, so a removal through it changes the shown rows
     * once notifyDataSetChanged runs.
     */
    List items;
    StyleManageActivity activity;
    public StyleAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        // The context must be a StyleManageActivity, or this cast throws.
        activity = (StyleManageActivity) context;
    }
    @Override
    public View getView(final int position, View convertView,ViewGroup parent) {
        Activity activity = (Activity) getContext();
        ViewHolder viewHolder = null;
        StyleItem current = (StyleItem) getItem(position);
        if(convertView==null){
            convertView = activity.getLayoutInflater().inflate(R.layout.file_row_item,null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.rowtitle);
            viewHolder.button = (Button) convertView.findViewById(R.id.search_quit);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.file_box);

            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(current.name);

        viewHolder.button.setTag(position);

        // Both branches set state explicitly because a recycled row still carries the previous
        // item's state; INVISIBLE keeps the button's space in the layout.
        if(current.builtin) {
            viewHolder.button.setVisibility(View.INVISIBLE);
        }
        else {
            viewHolder.button.setVisibility(View.VISIBLE);
        }

        if(current.selected) {
            viewHolder.checkBox.setChecked(true);
        }
        else {
            viewHolder.checkBox.setChecked(false);
        }
        viewHolder.button.setOnClickListener(new RemoveItemListener(this));
        return convertView;
    }
}
