package com.renvetor.nicesimplephotowidget;

import android.view.View;

/**
 * The click listener that switches the photo with the flag off.
 */
class SetFlagOffClickListener implements View.OnClickListener {
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    
    /**
     * Create a click listener that switches the photo with the flag off.
     * @param activity The activity
     */
    SetFlagOffClickListener(NiceSimplePhotoWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the set flag button.
     * @param v The view.
     */
    public void onClick(View v) {
        // Calls switchPhoto with false. SetFlagOnClickListener differs only in passing true.
        activity.switchPhoto(false);
    }
    
    
}
