package com.torberix.widget;

/**
 * Refreshes the dialog title when the end chapter changes.
 */
class EndPickerListener implements NumberPicker.OnChangedListener {
	final ChapterPicker dialog;

	EndPickerListener(ChapterPicker dialog) {
		this.dialog = dialog;
	}

	/**
	 * Both values go unused; updateTitle takes no arguments and runs on every change.
	 */
	@Override
	public void onChanged(NumberPicker picker, int oldVal, int newVal) {
		dialog.updateTitle();
	}
}
