/*
 * Runnable that calls animatePrevPage on its CommBookView.
 */
package com.torberix.vipimage;

class RefreshViewTask implements Runnable
{
	final CommBookView view;
	
	RefreshViewTask(CommBookView view)
	{
		this.view = view;
	}
	
	public void run()
	{
		view.animatePrevPage();
	}
}
