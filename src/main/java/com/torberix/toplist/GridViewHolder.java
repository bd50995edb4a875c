/*
 * Row holder that ties a reusable grid view to the TopInfoAdapter that owns it.
 */
package com.torberix.toplist;

class GridViewHolder
{
	GridViewHolder(final TopInfoAdapter adapter) {
		this.adapter = adapter;
	}
	final TopInfoAdapter adapter;
	MyGridView gridView;
}
