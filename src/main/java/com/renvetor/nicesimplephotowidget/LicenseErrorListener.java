package com.renvetor.nicesimplephotowidget;

import android.app.AlertDialog;
import android.view.View;

/**
 * The license error click listener.
 */
@SuppressWarnings("deprecation")
class LicenseErrorListener implements View.OnClickListener {
    /**
     * Shows a license error dialog carrying a message that is fixed when the listener is created.
     */
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    final String message;
    
    /**
     * Create a license error click listener.
     * @param activity The activity
     * @param message The error message
     */
    LicenseErrorListener(NiceSimplePhotoWidgetConfigurationActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    /**
     * The event handler of the error dialog.
     * @param v The view.
     */
    public void onClick(View v) {    
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);        
        // The fixed license error text comes first, then the stored message after a space. The
        // neutral button has no listener and just closes the dialog.
        builder.setMessage(activity.getString(R.string.license_error) + " " + this.message).setNeutralButton(activity.getString(android.R.string.ok), null).show(); 
    }
}
