package com.renvetor.nicesimplephotowidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

/**
 * The configuration button click listener.
 */
@SuppressWarnings("deprecation")
class ConfigurationLaunchListener implements View.OnClickListener {
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    
    /**
     * Create a configuration button click listener.
     * @param activity The activity
     */
    ConfigurationLaunchListener(NiceSimplePhotoWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the configuration button.
     * @param v The view.
     */
    public void onClick(View v) {
        // The placeholder is hidden before the preference screen opens.
        activity.findViewById(R.id.configuration_placeholder).setVisibility(View.GONE);

        Intent i = new Intent (activity, NiceSimplePhotoWidgetPreferenceActivity.class);
        // Passes on the widget id this activity was started with. The preference screen builds its
        // key prefix from that id, so a missing id yields settings under "0_".
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        activity.startActivity(i);
    }
}
