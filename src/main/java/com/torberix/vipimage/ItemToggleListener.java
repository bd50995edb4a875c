/*
 * Flips the enabled flag of the tapped rule, redraws the list and then notifies the panel's
 * listener.
 */
package com.torberix.vipimage;

import android.view.View;
import android.widget.AdapterView;

class ItemToggleListener implements AdapterView.OnItemClickListener
{
	ItemToggleListener(PopupPanel p)
	{
		own = p;
	}

	final PopupPanel own;

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
							long id)
	{
		// Any exception, such as a position outside the rule list, is caught and ignored.
		try
		{
			Object obj = own.fileList.getRules().get(position);
			((ReplaceRule) obj).enabled = !((ReplaceRule) obj).enabled;
			own.adapter.notifyDataSetChanged();
			if (own.listener != null)
			{
				own.listener.onAction();
			}

		}
		catch (Exception e)
		{
		}

	}

}
