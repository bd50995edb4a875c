/*
 * Binds ReadPosition entries to list rows that show each entry's trimmed path as a title and
 * highlight one selected row. Row views are inflated once, styled through CommonStyle, and then
 * reused through a ChapterViewHolder stored in the view's tag. The caller sets which row is
 * highlighted with setSelectedPosition, and the new highlight appears when rows are next redrawn.
 */
package com.torberix.lbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.style.CommonStyle;
import com.torberix.vipimage.AppSettings;

import java.util.List;

public class ChapterListAdapter2 extends ArrayAdapter {

    /**
     * Holds -1 when no row is highlighted, because adapter positions start at 0 and never match
     * it.
     */
    private int selectedPosition = -1;

    public ChapterListAdapter2(Context context,  int resource, List entries) {
        super(context, resource, entries);

        CommonStyle.load(context);

    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ReadPosition item = (ReadPosition) getItem(position);
        ChapterViewHolder holder;
        Activity activity = (Activity) getContext();

        if (convertView != null) {
            holder = (ChapterViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.readposition_item, null);

            holder = new ChapterViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            float itemFontScale = AppSettings.listScale;

            CommonStyle.applyBackground(convertView);
            CommonStyle.applyTextColor(holder.title);

            convertView.setTag(holder);
        }

        if (null != item) {
            String temp = item.path;
            holder.title.setText(temp.trim());
        }

        // Both branches set the background and text colours because a reused view may still carry
        // the highlight from another position. The else branch also replaces the text colour that
        // CommonStyle gave the row when it was inflated.
        if (this.selectedPosition == position) {
            convertView.setBackgroundColor(2130837768);
            holder.title.setTextColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            holder.title.setTextColor(Color.BLACK);
        }

        return (convertView);
    }
}
