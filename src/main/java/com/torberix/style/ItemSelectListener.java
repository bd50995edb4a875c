/*
 * Selection handler that marks the selected row view as selected and stores its position in the
 * activity's currentIndex. Clearing the selection leaves currentIndex as it was.
 */
package com.torberix.style;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemSelectedListener {

	final StyleManageActivity activity;
	ItemSelectListener(StyleManageActivity  activity_in) {
		super();
		activity = activity_in;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> av, View v, int index, long id) {
		v.setSelected(true);
		activity.currentIndex = index;
	}

	@Override
	public void onNothingSelected(AdapterView<?> av) {
	}
}
