/*
 * Closes the panel's popup on click; does nothing when the popup is missing or already hidden.
 */
package com.torberix.vipimage;

import android.view.View;

class DismissOnClickListener implements View.OnClickListener
{
	DismissOnClickListener(PopupPanel p)
	{
		own = p;
	}

	final PopupPanel own;

	@Override
	public void onClick(View v)
	{
		if (own.popup != null)
		{
			if (own.popup.isShowing())
			{
				own.popup.dismiss();
			}
		}

	}

}
