/*
 * Opens a URL in whatever activity handles it when a link preference is clicked, and falls back
 * step by step. If no activity handles the URI, a market-scheme details URI is rewritten to its
 * web details form and tried again. If that also fails, a dialog shows the error text followed by
 * the last URI tried.
 */
package com.renvetor.nicesimplephotowidget;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * The link click listener.
 */
class LinkClickListener implements Preference.OnPreferenceClickListener {
    final NiceSimplePhotoWidgetPreferenceActivity activity;
    final String url;
    
    /**
     * Create a link listener.
     * @param activity The activity
     * @param url The URL
     */
    LinkClickListener(NiceSimplePhotoWidgetPreferenceActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    /**
     * The event handler of the link.
     * @param preference The preference
     */
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String uriString = this.url;
        
        intent.setData(Uri.parse(uriString));
        
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only the market details prefix is rewritten. Any other URL is left unchanged, so the
            // retry repeats the same request and normally ends in the dialog.
            uriString = uriString.replace("market://details?id=", "http://market.android.com/details?id=");
            intent.setData(Uri.parse(uriString));
            
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.link_cannot_be_opened) + "\n" + uriString).setPositiveButton(android.R.string.ok, null).show();
            }
        }
        
        return true;
    }
}
