/*
 * Opens a dialog titled like the preference, holding a single-line text field prefilled with the
 * current value; EditOkListener and EditCancelListener handle OK and Cancel.
 */
package com.renvetor.common;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

class TextEditClickListener implements View.OnClickListener {
	final SeekBarPreference preference;
	
	TextEditClickListener(SeekBarPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(View v) {

		EditText valueText = new EditText(preference.getContext());
		valueText.setSingleLine(true);
		valueText.setText(Integer.toString(preference.value));

		AlertDialog.Builder editDialog = new AlertDialog.Builder(preference.getContext()).setTitle(preference.getTitle())
				.setView(valueText)
				.setPositiveButton(android.R.string.ok, new EditOkListener(this, valueText))
				.setNegativeButton(android.R.string.cancel, new EditCancelListener(this));

		editDialog.show();	
	}
}
