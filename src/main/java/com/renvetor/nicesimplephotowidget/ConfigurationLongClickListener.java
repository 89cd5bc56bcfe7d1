package com.renvetor.nicesimplephotowidget;

import android.view.View;

/**
 * The configuration long click listener.
 */
@SuppressWarnings("deprecation")
class ConfigurationLongClickListener implements View.OnLongClickListener {
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    
    /**
     * Create a configuration long click listener.
     * @param activity The activity
     */
    ConfigurationLongClickListener(NiceSimplePhotoWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the configuration long click.
     * @param v The view
     * @return always true.
     */
    public boolean onLongClick(View v) {
        activity.toggleZoom();
        // Returning true consumes the long click, so a normal click does not also fire after the
        // zoom toggle.
        return true;
    }
}
