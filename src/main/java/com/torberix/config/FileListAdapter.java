/*
 * ArrayAdapter that draws FileItem rows for the file explorers, reusing row views through an
 * ItemViewHolder kept in each view's tag. Files show their date and size with a file icon, while
 * folders hide the info line and show a folder icon. The one row set through setSelectedPosition
 * is drawn with the selected background and text colours. For every icon, background and text
 * colour ExplorerAdapterStyle is tried first, and the built-in fallback is used only when it
 * returns false.
 */
package com.torberix.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.style.ExplorerAdapterStyle;
import com.torberix.util.ViewUtils;

import java.util.List;

public class FileListAdapter extends ArrayAdapter {

	/**
	 * -1 marks no row as selected, since list positions start at 0.
	 */
	private int selectedPosition = -1;

	public class ItemViewHolder {
		final FileListAdapter adapter;

		protected ItemViewHolder(FileListAdapter adp) {
			adapter = adp;
		}

		public ImageView icon;
		public TextView nameText;
		public TextView infoText;
	}

	public FileListAdapter(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
		// Styles are loaded once per adapter, before any row is drawn.
		ExplorerAdapterStyle.load(context);
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		FileItem item = (FileItem) getItem(position);

		// Recycled rows carry their holder in the tag, so the view lookups and the style setup run
		// only when a row is first inflated.
		if (convertView != null) {
			holder = (ItemViewHolder) convertView.getTag();
		} else {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			convertView = mInflater.inflate(R.layout.file_browser_item, null);
			holder = new ItemViewHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
			holder.infoText = (TextView) convertView.findViewById(R.id.item_info);
			ExplorerAdapterStyle.apply(getContext(), convertView, holder.nameText, holder.infoText);
			convertView.setTag(holder);
		}
		// A null item keeps whatever text and icon a recycled row last showed; only the colours
		// below are reset.
		if (item != null) {
			holder.nameText.setText(item.name);

			if (item.isFile) {
				holder.infoText.setText(item.dateText + " " + item.sizeText);
				holder.infoText.setVisibility(View.VISIBLE);
				if (!ExplorerAdapterStyle.applyFileImage(holder.icon)) {
					Drawable directFileDraw = ViewUtils.loadDrawable(getContext().getApplicationContext(), R.drawable.ic_file);
					if (directFileDraw != null) {
						holder.icon.setBackgroundDrawable(directFileDraw);
					}
				}
			} else {
				holder.infoText.setVisibility(View.GONE);
				if (!ExplorerAdapterStyle.applyDirectionImage(holder.icon)) {
					Drawable directFolderDraw = ViewUtils.loadDrawable(getContext().getApplicationContext(), R.drawable.ic_folder);
					if (directFolderDraw != null) {
						holder.icon.setBackgroundDrawable(directFolderDraw);
					}
				}
			}
		}

		// Colours are set in both branches because a recycled view may still carry the selected
		// look of another position.
		if (selectedPosition == position) {
			if (!ExplorerAdapterStyle.applySelectedBackground(convertView)) {
				convertView.setBackgroundColor(2130837768);
			}
			if (!ExplorerAdapterStyle.applyTextColor(holder.nameText)) {
				holder.nameText.setTextColor(android.graphics.Color.WHITE);
			}
			if (!ExplorerAdapterStyle.applyTextColor(holder.infoText)) {
				holder.infoText.setTextColor(android.graphics.Color.WHITE);
			}
		} else {
			if (!ExplorerAdapterStyle.applyBackground(convertView)) {
				convertView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			}
			if (!ExplorerAdapterStyle.applyAltTextColor(holder.nameText)) {
				holder.nameText.setTextColor(android.graphics.Color.BLACK);
			}
			if (!ExplorerAdapterStyle.applyAltTextColor(holder.infoText)) {
				holder.infoText.setTextColor(android.graphics.Color.BLACK);
			}
		}

		return convertView;
	}
}
