/*
 * Row holder that keeps the name TextView, so recycled list rows do not have to look it up again.
 */
package com.torberix.toplist;

import android.widget.TextView;

class NameViewHolder
{
	TextView nameView;
}
