/*
 * Runnable that calls animateNextPage on its CommBookView.
 */
package com.torberix.vipimage;

class LayoutViewTask implements Runnable
{
	final CommBookView view;
	
	LayoutViewTask(CommBookView view)
	{
		this.view = view;
	}
	
	public void run()
	{
		view.animateNextPage();
	}
}
