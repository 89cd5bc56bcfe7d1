package com.renvetor.nicesimplephotowidget;

import android.preference.Preference;

/**
 * The show photo source open-with dialog click listener.
 */
class ShowPhotoSourceDialogListener implements Preference.OnPreferenceClickListener {
    final NiceSimplePhotoWidgetPreferenceActivity activity;
    
    /**
     * Create a show photo source open-with dialog click listener.
     * @param activity The activity
     */
    ShowPhotoSourceDialogListener(NiceSimplePhotoWidgetPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the show photo source viewer.
     * @param preference The preference
     */
    public boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled.
        activity.showPhotoSourceDialog();
        return true;
    }
}
