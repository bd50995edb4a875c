/*
 * Holds a single Button reference so that a reused list row can keep the view it already found.
 */
package com.torberix.toplist;

import android.widget.Button;

class ButtonViewHolder
{
	Button button;
}
