package com.renvetor.nicesimplephotowidget;

import android.view.View;

/** STUB: to be written. */
class DonationLinkListener implements View.OnClickListener {
	DonationLinkListener(NiceSimplePhotoWidgetConfigurationActivity activity, String url) {
	}

	public void onClick(View v) {
	}
}
