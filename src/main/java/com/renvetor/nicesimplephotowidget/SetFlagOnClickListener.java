package com.renvetor.nicesimplephotowidget;

import android.view.View;

/**
 * The click listener that switches the photo with the flag on.
 */
class SetFlagOnClickListener implements View.OnClickListener {
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    
    /**
     * Create a click listener that switches the photo with the flag on.
     * @param activity The activity
     */
    SetFlagOnClickListener(NiceSimplePhotoWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the set flag button.
     * @param v The view.
     */
    public void onClick(View v) {
        // Calls switchPhoto with true. SetFlagOffClickListener differs only in passing false.
        activity.switchPhoto(true);
    }
    
    
}
