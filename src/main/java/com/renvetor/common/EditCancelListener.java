package com.renvetor.common;

import android.content.DialogInterface;

/** STUB: to be written. */
class EditCancelListener implements DialogInterface.OnClickListener {
	EditCancelListener(TextEditClickListener parent) {
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
