package com.torberix.widget;

/**
 * Refreshes the dialog title when the start chapter changes.
 */
class StartPickerListener implements NumberPicker.OnChangedListener {
	final ChapterPicker dialog;

	StartPickerListener(ChapterPicker dialog) {
		this.dialog = dialog;
	}

	/**
	 * Both values go unused; updateTitle is called on every change of the start value.
	 */
	@Override
	public void onChanged(NumberPicker picker, int oldVal, int newVal) {
		dialog.updateTitle();
	}
}
