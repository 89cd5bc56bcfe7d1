package com.renvetor.common;

import android.app.Dialog;
import android.content.Context;

/** STUB: to be written. */
public class ViewerChooserDialog extends Dialog {
	public ViewerChooserDialog(Context context, ViewerCallback callback) {
		super(context);
	}
}
