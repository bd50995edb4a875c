/*
 * Click listener that ends the explorer activity it was given, whichever view was clicked.
 */
package com.torberix.lbook;

import android.view.View;

class BookImportExitListener implements View.OnClickListener {
	final com.torberix.lbook.BookImportExplorer explorer;

	BookImportExitListener(
			com.torberix.lbook.BookImportExplorer mfileChooserActivity) {
		explorer = mfileChooserActivity;
	}

	@Override
	public void onClick(View arg0) {
		explorer.finish();

	}
}
