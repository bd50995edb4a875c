/*
 * Worker that keeps searching random sites for one key until the search is cancelled or a search
 * returns false, then counts itself off the activity's active workers.
 */
package com.torberix.download;

class BookSearchWaiter implements Runnable {
	final BookSearchActivity activity;
	final SearchKeyItem task;

	BookSearchWaiter(BookSearchActivity activity, SearchKeyItem key) {
		this.activity = activity;
		this.task = key;
	}

	@Override
	public void run() {
		while (!activity.searchCancelled){
			boolean status = activity.searchRandomSite(task);
			if(!status ) break;			
		}
		boolean last;
		// Decrement and zero test share one lock on the activity, so exactly one worker posts the
		// final status: with three workers the count goes 3, 2, 1, 0 and only the last to finish
		// posts.
		synchronized (activity) {
			activity.sentCount--;
			last = activity.sentCount==0;
		}
		if(last){
			activity.postStatusMessage(-1, "");
		}
	}
}
