/*
 * The overwrite dialog's positive button calls returnFileName on the activity held by the
 * SaveButtonListener.
 */
package com.renvetor.common;

import android.content.DialogInterface;

class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	final SaveButtonListener parent;
	
	OverwriteConfirmListener(SaveButtonListener parent) {
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.activity.returnFileName();
	}
}
