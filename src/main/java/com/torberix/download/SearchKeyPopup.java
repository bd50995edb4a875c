/*
 * Shows search keywords in a drop-down popup list. items is the popup's own list: setItems refills
 * it, and callers handling clicks read it through getItem. The DownloadTaskAdapter is given this
 * popup and notified on every change. Touching the popup's root view dismisses it.
 */
package com.torberix.download;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torberix.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchKeyPopup {
	private DownloadTaskAdapter adapter;

	private ListView listView;
	ArrayList items;
	PopupWindow popup;
	Context context;
	public SearchKeyPopup(Context context) {
		this.context = context;
		items = new ArrayList(5);
		View view = LayoutInflater.from(context).inflate(R.layout.download_task_panel, null);
		listView = (ListView) view.findViewById(R.id.pop_list);
		adapter = new DownloadTaskAdapter(this);
		listView.setAdapter(adapter);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,true);
		
		// A colour value of zero gives a fully transparent background.
		ColorDrawable dw = new ColorDrawable(0x00000);
		popup.setBackgroundDrawable(dw);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.setTouchable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				popup.dismiss();
			}
			
		});
		// Any press on the root view dismisses the popup, and returning true consumes every touch
		// on it.
		view.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					popup.dismiss();
				}
				return true;
			}
			
		});
	}
	/**
	 * Returns null instead of throwing when index is out of range.
	 */
	public SearchKeyItem getItem(int index) {
		try{
			return (SearchKeyItem) items.get(index);
		}catch(Exception ex)
		{
			 return null;
		}
	}
	/**
	 * Shows the popup 50 pixels below the anchor's bottom-left corner. Below API 24, update() is
	 * called so the flags set after showing take effect.
	 */
	public void showBelow(View v) {
		popup.showAsDropDown(v, 0, 50);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		if (Build.VERSION.SDK_INT < 24)
			popup.update();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener lis) {
		listView.setOnItemClickListener(lis);
	}

	/**
	 * Copies the given items, so later changes to the caller's list do not reach the popup; every
	 * element must be a SearchKeyItem or the cast throws.
	 */
	public void setItems(ArrayList items) {
		this.items.clear();
		adapter.notifyDataSetChanged();
		Iterator items1 = items.iterator();
		while (items1.hasNext()) {
			SearchKeyItem item = (SearchKeyItem) items1.next();
			this.items.add(item);
			adapter.notifyDataSetChanged();

		}
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void dismiss() {
		popup.dismiss();
	}
}
