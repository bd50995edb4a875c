package com.torberix;

import android.app.AlertDialog;
import android.app.ListActivity;

import java.io.File;

/**
 * List screen that the file explorers extend: keeps the folder last listed and the chosen sort
 * order (0 name, 1 size, 2 date), and lets the user pick another order.
 */
public abstract class BaseListActivity extends ListActivity {
	public File lastFill = null;
	public String lastFillName = null;
	/**
	 * Checked sort order, 0 name, 1 size, 2 date; also the index into R.array.sort_items.
	 */
	public int selectedIndex = 0;

	/**
	 * Lists lastFill again; called after the sort order changes.
	 */
	protected void doLastFill() {
	}

	public void showSortDialog() {
		// The listeners get this screen to store the choice or cancel.
		new AlertDialog.Builder(this)
				.setTitle(AareadApp.getResourceString(R.string.sort_title))
				.setSingleChoiceItems(R.array.sort_items, selectedIndex, new SelectItemListener(this))
				.setNegativeButton(android.R.string.cancel, new BaseListCancelListener(this))
				.show();
	}
}
