/*
 * Handles a click on the photo viewer setting of the preference screen. It asks that screen to
 * show its viewer chooser dialog and reports the click as consumed.
 */
package com.renvetor.nicesimplephotowidget;

import android.preference.Preference;

/**
 * The click listener that shows the photo viewer chooser dialog.
 */
class ShowViewerChooserDialogListener implements Preference.OnPreferenceClickListener {
    /**
     * The preference screen that owns the chooser dialog. The constructor sets it once, and it is
     * never replaced.
     */
    final NiceSimplePhotoWidgetPreferenceActivity activity;
    
    /**
     * Create a click listener that shows the photo viewer chooser dialog.
     * @param activity The activity
     */
    ShowViewerChooserDialogListener(NiceSimplePhotoWidgetPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the photo viewer setting.
     * @param preference The preference
     */
    public boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled.
        activity.showViewerChooserDialog();
        return true;
    }
}
