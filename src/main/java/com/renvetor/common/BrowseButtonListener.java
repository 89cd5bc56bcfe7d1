/*
 * Forwards every click on its view to the activity's returnDirectory call.
 */
package com.renvetor.common;

import android.view.View;

class BrowseButtonListener implements View.OnClickListener {
	final ImageFileBrowserActivity activity;
	
	BrowseButtonListener(ImageFileBrowserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.returnDirectory();		
	}
}
