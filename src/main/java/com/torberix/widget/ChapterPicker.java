/*
 * Builds an alert dialog holding two number pickers that bound a chapter range. Both pickers are
 * limited to the same min to max span; the start picker begins at the given current value and the
 * end picker begins at max. The dialog title echoes both current values, and the OK button hands
 * the pair to the listener, while the cancel button has no listener of its own.
 */
package com.torberix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torberix.R;

public class ChapterPicker extends AlertDialog implements DialogInterface.OnClickListener {

	/**
	 * The callback used to report the selected chapter range.
	 */
	public interface OnDateSetListener {
		void onChapterSelected(int f, int t);
	}

	NumberPicker fromPicker;
	NumberPicker toPicker;
	private TextView messageView;
	private OnDateSetListener listener;

	/**
	 * @param context
	 *            the context the dialog is to run in.
	 * @param callBack
	 *            how the parent is notified of the selected chapter range.
	 * @param current
	 *            initial value of the start chapter
	 */
	public ChapterPicker(Context context, OnDateSetListener callBack,
			int current, int min, int max, String prompt) {
		super(context);
		setup(context, callBack, current, min, max, prompt);
	}

	/**
	 * Rebuilds the title from the two pickers' current values; setup calls it once after the
	 * pickers are filled, so the title matches the initial range.
	 */
	final void updateTitle() {
		this.setTitle("选中了" + fromPicker.getCurrent() + "章到"
				+ toPicker.getCurrent() + "章");
	}

	public void setup(Context context, OnDateSetListener callBack, int current,
			int min, int max, String prompt) {
		this.listener = callBack;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.chapter_picker, null);

		fromPicker = (NumberPicker) view.findViewById(R.id.from_picker);
		toPicker = (NumberPicker) view.findViewById(R.id.to_picker);

		this.messageView = (TextView) view.findViewById(R.id.title);
		this.messageView.setText(prompt);

		this.fromPicker.setRange(min, max);
		this.fromPicker.setCurrent(current);
		this.fromPicker.setSpeed(100);

		this.toPicker.setRange(min, max);
		this.toPicker.setCurrent(max);
		this.toPicker.setSpeed(100);

		this.fromPicker.setOnChangeListener(new StartPickerListener(this));

		this.toPicker.setOnChangeListener(new EndPickerListener(this));

		// OK routes to this dialog's onClick, which reports the range; cancel passes a null
		// listener, so it only closes the dialog.
		setButton(context.getText(android.R.string.ok), this);
		setButton2(context.getText(android.R.string.cancel),
				(DialogInterface.OnClickListener) null);
		setView(view);

		updateTitle();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no listener set, OK closes the dialog and nothing is reported.
		if (listener != null) {
			fromPicker.clearFocus();
			toPicker.clearFocus();
			// Start and end are passed exactly as the pickers hold them, in that order, with no
			// swapping when start exceeds end.
			listener.onChapterSelected(fromPicker.getCurrent(),
					toPicker.getCurrent());
		}
	}

}
