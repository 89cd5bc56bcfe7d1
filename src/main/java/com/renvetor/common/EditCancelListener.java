/*
 * Cancel button of the number-entry dialog: it only dismisses the dialog, so the slider, the
 * stored value and the text stay as they were.
 */
package com.renvetor.common;

import android.content.DialogInterface;

/**
 * Closes the number dialog and leaves the value as it was.
 */
class EditCancelListener implements DialogInterface.OnClickListener {
	EditCancelListener(TextEditClickListener parent) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
