/*
 * Runnable that calls saveHis on the activity while the weak reference still holds it. Any
 * exception is caught and only printed.
 */
package com.torberix.vipimage;

import java.lang.ref.WeakReference;

class SaveHistoryTask implements Runnable
{
	private WeakReference activityRef;
	
	public SaveHistoryTask(VipImageActivity act)
	{
		this.activityRef = new WeakReference(act);
	}
	
	public void run()
	{
		try {
			VipImageActivity act = (VipImageActivity)this.activityRef.get();
			if (act != null)
			{
				act.saveHis();
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
}
