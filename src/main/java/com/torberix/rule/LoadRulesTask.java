package com.torberix.rule;

import android.os.AsyncTask;
import android.widget.ListView;

/**
 * Refreshes the site rule lists in the background and updates the activity's two tabs when done.
 */
class LoadRulesTask extends AsyncTask<String, Void, Boolean>
{
    final ConfigRuleActivity activity;
	
	LoadRulesTask(ConfigRuleActivity activity)
	{
        this.activity = activity;
	}
	
	protected Boolean loadRules (String... params)
	{
		try
		{
	        // Site infos are refreshed before the activity rebuilds its lists from them.
	        SiteRuleManager.refreshSiteInfos();
	        
	        activity.loadSiteList();

	        // Any exception below returns false; onPostExecute still runs and updates titles
	        // either way.
	        return true;
		}
		catch (Exception e)
		{
		}
		
		return false;
	}

    /**
     * The success flag is ignored; counts and adapters are updated whatever the outcome.
     */
    protected void updateTitles (Boolean success)
    {
    	try
    	{
    		activity.downloadedRadio.setText("已下载(" + activity.downloadedSites.size() + ")");
    		activity.downloadedAdapter.notifyDataSetChanged();
    		
    		activity.undownloadedRadio.setText("未下载(" + activity.undownloadedSites.size() + ")");
    		activity.undownloadedAdapter.notifyDataSetChanged();
    		// Reattaches whichever adapter matches the current tab only now: the lists are filled in
    		// the background, and a list drawn from them meanwhile would see them change.
    		activity.listView.setAdapter(activity.showDownloaded ? activity.downloadedAdapter : activity.undownloadedAdapter);
    		
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    @Override
    protected void onCancelled()
    {
    }
    
    @Override
    protected Boolean doInBackground(String... params)
    {
        return loadRules(params);
    }

	@Override
    protected void onPostExecute(Boolean success)
    {
		updateTitles(success);
    }
    
    @Override
    protected void onPreExecute ()
    {
        // The list is detached so it does not draw rows while both backing lists are emptied and
        // filled again.
        activity.listView.setAdapter(null);
    	
    	activity.downloadedSites.clear();
    	activity.undownloadedSites.clear();

    	activity.downloadedAdapter.notifyDataSetChanged();
		activity.undownloadedAdapter.notifyDataSetChanged();
    	
		// Selection is reset to the first row because the old index may exceed the now-empty
		// lists.
		activity.selectedIndex = 0;
		activity.setItemSelection(activity.selectedIndex);
    }
}
