/*
 * Sends every click on the edit image button to the configuration activity, which starts cropping.
 * The listener holds that activity for its whole life and keeps no other state.
 */
package com.renvetor.nicesimplephotowidget;

import android.view.View;

/**
 * The edit image button click listener.
 */
@SuppressWarnings("deprecation")
class EditImageButtonListener implements View.OnClickListener {
    /**
     * Set only by the constructor. onClick calls it without a null check, so it must not be null.
     */
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    
    /**
     * Create an edit image button click listener.
     * @param activity The activity
     */
    EditImageButtonListener(NiceSimplePhotoWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the edit image button.
     * @param v The view.
     */
    public void onClick(View v) {
        // Every click starts the crop flow on the configuration activity. This listener keeps no
        // state of its own.
        activity.startCropImage();
    }
}
