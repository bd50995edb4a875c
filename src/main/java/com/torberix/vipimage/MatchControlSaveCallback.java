/*
 * Action callback that forwards to the activity's saveMatchControl.
 */
package com.torberix.vipimage;

class MatchControlSaveCallback implements ActionListener
{
		final VipImageActivity activity;

		MatchControlSaveCallback(VipImageActivity activity)
		{
			this.activity = activity;
		}

		@Override
	    public void onAction()
	    {
	    	activity.saveMatchControl();
	    }
}
