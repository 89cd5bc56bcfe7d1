/*
 * OK button of the number-entry dialog opened from a SeekBarPreference's value text: it parses the
 * typed text and routes it through that row's slider.
 */
package com.renvetor.common;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.renvetor.nicesimplephotowidget.R;

/**
 * Moves the slider to the typed number, so it is clamped, rounded and stored like a drag.
 */
class EditOkListener implements DialogInterface.OnClickListener {
	final TextEditClickListener parent;
	final EditText edit;

	EditOkListener(TextEditClickListener parent, EditText edit) {
		this.parent = parent;
		this.edit = edit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SeekBarPreference preference = parent.preference;
		int typed;

		// Text that is not a number, an empty field included, changes nothing.
		try {
			// Surrounding spaces are trimmed, so " 25 " reads as 25.
			typed = Integer.parseInt(edit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return;
		}

		// The slider sits beside valueView in the row. setProgress clamps to the slider's range
		// and calls SeekBarChangeListener, which rounds to the interval and stores the value.
		SeekBar seekBar = (SeekBar)((View)preference.valueView.getParent()).findViewById(R.id.seek_bar_preference_bar);
		// Progress counts from minValue: with minValue 10, typing 25 gives progress 15.
		seekBar.setProgress(typed - preference.minValue);
		// Asks the preference list to rebind the row, so the value text shows the result.
		preference.notifyChanged();
	}
}
