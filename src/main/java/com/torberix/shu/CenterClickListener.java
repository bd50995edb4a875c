/*
 * Declares the single callback fired when the reader's middle area is tapped.
 */
package com.torberix.shu;

public interface CenterClickListener
{
	void onCenterClick();
}
