/*
 * Runnable that drives automatic reading on a ReadView: while auto mode is on, the view is not
 * stopped and it is prepared, it turns a page or scrolls a step and reposts view.autoTasks after
 * view.speed; otherwise it clears useBookNav.
 */
package com.torberix.lbook;

import com.torberix.vipimage.AppSettings;

class AutoPageTask implements Runnable
{

    final ReadView view;

    AutoPageTask(ReadView readview)
    {
        super();
        view = readview;
    }

    @Override
    public void run()
    {
    	if(AppSettings.autoModeRunning && !view.stopmove && view.isPrepared())
    	{
           // Any nonzero turn mode sets the count to 2, so scrolling happens only in mode 0.
           if (view.tunpagemode != 0)
              AppSettings.pageTurnCount = 2;
           if (AppSettings.pageTurnCount == 2)
             view.handleAutoPage();
           else
             view.handleScroll(0, AppSettings.scrollDisY, false); 
           view.postDelayed(view.autoTasks, view.speed); 
           AppSettings.useBookNav = true;
    	}
    	else
    	{
    		AppSettings.useBookNav = false;
    	}
    }
}
