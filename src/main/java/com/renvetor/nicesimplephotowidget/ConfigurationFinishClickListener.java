package com.renvetor.nicesimplephotowidget;

import android.view.View;

/**
 * The configuration button click listener.
 */
@SuppressWarnings("deprecation")
class ConfigurationFinishClickListener implements View.OnClickListener {
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    
    /**
     * Create a configuration button click listener.
     * @param activity The activity
     */
    ConfigurationFinishClickListener(NiceSimplePhotoWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the configuration button.
     * @param v The view.
     */
    public void onClick(View v) {
        // Only opens the photo viewer through the activity. This listener does not finish the
        // activity.
        activity.openInPhotoViewer();
    }
}
