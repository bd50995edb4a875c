/*
 * Click handler for one child entry of a TopInfoChildAdapter. The entry at position 0 opens the
 * adapter's input dialog, and every other position starts the top-list screen with its TopInfo
 * name.
 */
package com.torberix.toplist;

import android.view.View;

class ChildItemClickListener implements View.OnClickListener {
	
	ChildItemClickListener(final TopInfoChildAdapter adapter, final int i, final TopInfo item)
	{
		this.adapter = adapter;
		// Position decides the action on click, so the adapter must pass the child's index as it
		// appears in the list.
		position = i;
		topinfo = item;
	}
	
	@Override
	public void onClick(final View v)
	{
		// 第一项弹出输入框
		if (position == 0)
		{
		    adapter.showBookDiscoveryInputDialog();
		}
		else
		{
		      // 其它项打开对应的源码界面，并传递名称
		      adapter.startTopActivity(topinfo.getName());
		}
		
	}
	
	final TopInfoChildAdapter adapter;
	final int position;
	final TopInfo topinfo;
}
