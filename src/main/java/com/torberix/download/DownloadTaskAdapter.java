/*
 * List adapter over the search popup's saved keyword items, each row showing a keyword and a
 * delete button. The button's tag carries the row position; ItemDeleteListener reads it back and
 * calls deleteItem, which removes the item from the popup's list and from the database, then
 * refreshes the list.
 */
package com.torberix.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.R;

final class DownloadTaskAdapter extends BaseAdapter {
	final SearchKeyPopup owner;
	DownloadTaskAdapter(SearchKeyPopup self)
	{
		owner=self;
	}
	
	
	/**
	 * The database row is deleted only after the in-memory removal succeeds; any exception, such
	 * as a stale index, is caught and the list stays unchanged.
	 */
	final void deleteItem(int index){
		try
		{
			SearchKeyItem item=(SearchKeyItem) owner.items.remove(index);
			if(item!=null){
				SearchKeyDbHelper helper=new SearchKeyDbHelper(owner.context);
				helper.deleteKeyword(item.id);
				
			}
			notifyDataSetChanged();
			
		}catch (Exception e) {
			
		}
	}
	@Override
	public int getCount() {
		return owner.items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return owner.items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift after a delete.
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DownloadViewHolder holder;

		// A new row gets its holder and one delete listener once; a recycled row gets both back
		// from its view tag.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(owner.context);
			view = inflater.inflate(R.layout.download_task_item, null);
			holder = new DownloadViewHolder(this);
			view.setTag(holder);
			holder.titleView = (TextView) view.findViewById(R.id.task_book_title);
			holder.actionButton = (Button) view
					.findViewById(R.id.task_delete_btn);
			holder.actionButton.setOnClickListener(new ItemDeleteListener(this));
		} else {
			holder = (DownloadViewHolder) view.getTag();
		}
		// the delete button carries the current row position, also for recycled rows
		holder.actionButton.setTag(position);

		SearchKeyItem task = (SearchKeyItem) owner.items
				.get(position);

		
		holder.titleView.setText(task.keyword);
		
		return view;
	}

}
