package com.renvetor.common;

import android.content.DialogInterface;
import android.widget.EditText;

/** STUB: to be written. */
class EditOkListener implements DialogInterface.OnClickListener {
	EditOkListener(TextEditClickListener parent, EditText edit) {
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
