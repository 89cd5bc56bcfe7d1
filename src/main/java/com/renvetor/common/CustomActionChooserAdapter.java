package com.renvetor.common;

import android.app.Activity;
import android.widget.ArrayAdapter;

/** STUB: to be written. */
public class CustomActionChooserAdapter extends ArrayAdapter<String> {
	public CustomActionChooserAdapter(Activity activity) {
		super(activity, android.R.layout.simple_list_item_1);
	}

	public void launchItem(int position) {
	}
}
