/*
 * Click listener for the configuration activity's donation link. It asks the system to view the
 * URL, and if no activity accepts it, shows an alert with the message text and the URL on its own
 * line.
 */
package com.renvetor.nicesimplephotowidget;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The donation link click listener.
 */
class DonationLinkListener implements View.OnClickListener {
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    final String url;

    /**
     * Create a donation link click listener.
     * @param activity The activity
     * @param url The URL
     */
    DonationLinkListener(NiceSimplePhotoWidgetConfigurationActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    /**
     * The event handler of the donation link; where no app can open the URL, a dialog shows it.
     * @param v The view.
     */
    public void onClick(View v) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // The OK button has no listener, so it only closes the alert.
            new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.link_cannot_be_opened) + "\n" + url).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
