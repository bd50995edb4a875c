/*
 * Runs the fragment's loadItems with loading set to true; finally resets it even when loading
 * throws.
 */
package com.torberix.fragment;

class BooklistRefreshRunnable implements Runnable {
	final BooklistFragement fragment;
	
	BooklistRefreshRunnable(BooklistFragement ff)
	{
		fragment = ff;
	}

	@Override
	public void run() {
		try
		{
			fragment.loading = true;
			fragment.loadItems();
		}
		finally
		{
			fragment.loading = false;
		}
	}
}
