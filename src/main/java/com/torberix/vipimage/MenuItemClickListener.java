/*
 * Dispatches clicks in the popup menu grid. It matches the clicked item's label against localized
 * resource strings, and the first match picks the action, so two identical labels reach only the
 * earlier branch. A label that matches none does nothing. Most branches first dismiss the popup
 * with istunning raised, which PopDismissListener resets; zoom, favourite and progress skip that
 * step. Paging releases commview pages and clears txtview preloading before turning the page.
 * Auto-browse either runs doAutoScroll with the stored page-turn count or shows the auto control,
 * and always turns the line control off.
 */
package com.torberix.vipimage;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;
import com.torberix.IconLabel;
import com.torberix.R;

class MenuItemClickListener implements AdapterView.OnItemClickListener
{
	final VipImageActivity activity;

	MenuItemClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i,
			long l) 
	{
		// Every adapter item must be an IconLabel, or this cast throws ClassCastException.
		IconLabel icon = (IconLabel) adapterview.getItemAtPosition(i);
		// The comparison calls equals on the resource string, so an item whose label is null
		// matches no branch.
		if (AareadApp.getResourceString(R.string.zoomout).equals(icon.label)) 
		{
			// Zoom branches leave the popup as it is.
			activity.doZoomOut();	
		} 
		else if (AareadApp.getResourceString(R.string.zoomin).equals(icon.label)) 
		{
			activity.doZoomIn();
		}  
		else if(AareadApp.getResourceString(R.string.share).equals(icon.label))
        {
            if(activity.pop != null)
            {
                if(activity.pop.isShowing())
				{
                    activity.istunning = true;
                    activity.doPopDismiss();
                }
            }
            activity.showShareBox();
        }
		else if (AareadApp.getResourceString(R.string.prevpage).equals(icon.label)) 
		{
             if(activity.pop != null)
            {
                if(activity.pop.isShowing())
				{
                    activity.istunning = true;
                    activity.doPopDismiss();
                }
            }
			// Both views can be null, depending on which is in use, so each is checked on its own
			// before cleanup.
			if(activity.commview != null)
            {
                activity.commview.releasePages();
            }
            if(activity.txtview != null)
                activity.txtview.cleanPrevLoad();
            // The previous page is opened with false as the argument, unlike openNextPage, which
            // takes none.
            activity.openPrevPage(false);
			
		}
		else if (AareadApp.getResourceString(R.string.nextpage).equals(icon.label)) 
		{
             if(activity.pop != null)
            {
                if(activity.pop.isShowing())
				{
                    activity.istunning = true;
                    activity.doPopDismiss();
                }
            }
			if(activity.commview != null)
            {
                activity.commview.releasePages();
            }
            if(activity.txtview != null)
                 activity.txtview.cleanPrevLoad();
            activity.openNextPage();
			
		}
		else if (AareadApp.getResourceString(R.string.autobrowse).equals(icon.label)) 
		{
             if(activity.pop != null)
            {
                if(activity.pop.isShowing())
				{
                    activity.istunning = true;
                    activity.doPopDismiss();
                }
            }
			// When auto mode is running, doAutoScroll is called with AppSettings.pageTurnCount;
			// otherwise the auto control is shown for setup.
			if (AppSettings.autoModeRunning) {
            
				activity.doAutoScroll(AppSettings.pageTurnCount);
        
            } else {
                activity.autocontrol.show();
            }
			// The line control is turned off in both cases.
			activity.setLineControl(false);
			
		}
		else if(AareadApp.getResourceString(R.string.aandroid).equals(icon.label))
        {
             if(activity.pop != null)
		     {
                if(activity.pop.isShowing())
				{
                    activity.istunning = true;
                    activity.doPopDismiss();
                }
            }
            if (AppSettings.autoModeRunning) {
            
				activity.doAutoScroll(AppSettings.pageTurnCount);
        
            } else {
                activity.autocontrol.show();
            }
			activity.setLineControl(false);
        }
		else if(AareadApp.getResourceString(R.string.addfav).equals(icon.label))
        {
            // Saving a favourite does not dismiss the popup.
            activity.savefav();
        }
		else if(AareadApp.getResourceString(R.string.progress).equals(icon.label))
        {
			// With auto mode running, doAutoScroll is called before the progress layout is shown;
			// the popup stays open.
			if (AppSettings.autoModeRunning) {
				activity.doAutoScroll(AppSettings.pageTurnCount);
			} 
            activity.showLayoutProgress(false);
        }
		else if(AareadApp.getResourceString(R.string.exit).equals(icon.label))
        {
             if(activity.pop != null)
            {
                if(activity.pop.isShowing())
				{
                    activity.istunning = true;
                    activity.doPopDismiss();
                }
            }
            // The exit menu item passes true to doExit; the contents branch below passes false.
            activity.doExit(true);
        }
		else if(AareadApp.getResourceString(R.string.gobackcontents).equals(icon.label))
        {
             if(activity.pop != null)
            {
                if(activity.pop.isShowing())
				{
                    activity.istunning = true;
                    activity.doPopDismiss();
                }
            }
            // The chapter list opens only outside commview mode and when a book path is known;
            // otherwise the activity exits with false.
            if(!activity.useCommView() && activity.havebookpath)
            {
                  activity.openChapterList();
            }
            else
                 activity.doExit(false);
        }
	}
}
