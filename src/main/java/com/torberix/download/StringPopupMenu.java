/*
 * Shows a list of strings in a popup centred in a view's window, with rows drawn by
 * StringListAdapter from the package-visible items list. Callers add strings with addItems, set a
 * click listener, then call showAt. Items are only ever appended, never removed.
 */
package com.torberix.download;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torberix.R;

import java.util.ArrayList;

public class StringPopupMenu {
	Context context;
	ArrayList items;

	private StringListAdapter adapter;
	private PopupWindow popup;
	private ListView listView;
	public StringPopupMenu(Context context)
	{
		this.context = context;
		items = new ArrayList(5);
		View view = LayoutInflater.from(context).inflate(R.layout.string_popmenu,null);
		listView = (ListView)view.findViewById(R.id.pop_list);
        adapter = new StringListAdapter(this);
     
        listView.setAdapter(adapter);
		
		popup = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		
	}

	/**
	 * Centred in the window that v belongs to; below API 24, update() applies the focus and
	 * outside-touch flags set after showing.
	 */
	public void showAt(View v ){
		popup.showAtLocation(v, Gravity.CENTER, 0,0);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		if (Build.VERSION.SDK_INT < 24)
		popup.update();

	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener lis)
	{
		listView.setOnItemClickListener(lis);
	}
	/**
	 * Appends in array order and notifies the adapter after each string.
	 */
	public void addItems(String[] itms)
	{
		for(String s:itms)
		{
			items.add(s);
			adapter.notifyDataSetChanged();
			
		}
	}
	public boolean isShowing(){
		return popup.isShowing();
	}
	public void dismiss()
	{
		popup.dismiss();
	}
}
