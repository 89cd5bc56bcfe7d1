package com.renvetor.nicesimplephotowidget;

import android.view.View;

/**
 * The configuration button click listener.
 */
@SuppressWarnings("deprecation")
class ConfigurationButtonListener implements View.OnClickListener {
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    
    /**
     * Create a configuration button click listener.
     * @param activity The activity
     */
    ConfigurationButtonListener(NiceSimplePhotoWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the configuration button.
     * @param v The view.
     */
    public void onClick(View v) {
        // Every click starts the crop flow on the configuration activity. This listener keeps no
        // state of its own.
        activity.startCropImage();
    }
}
