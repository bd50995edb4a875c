package com.torberix.vipimage;

/**
 * Self-rescheduling step: it re-posts itself every view.speed ms while autoModeRunning is on and
 * stopmove is false.
 */
class AutoScrollTask implements Runnable
{
	final CommBookView view;
	
	AutoScrollTask(CommBookView view) {
		this.view = view;
	}
	
	public void run()
	{
			boolean s = false;
			if ((AppSettings.autoModeRunning) && (!view.stopmove))
			{
				// Any turn-page mode other than 0 forces line-by-line advance via pageTurnCount 2.
				if (view.tunpagemode != 0) {
					AppSettings.pageTurnCount = 2;
				}
				if (AppSettings.pageTurnCount == 2)
					view.advanceAutoLine();
				else {
					view.scrollPageBy(AppSettings.scrollDisY);
				}
				view.postDelayed(view.autoScrollRunnable, view.speed);
				s = true;
			}
			
			// useBookNav reflects whether this step rescheduled, so it turns false once scrolling
			// stops.
			AppSettings.useBookNav = s;
	}
	
}
