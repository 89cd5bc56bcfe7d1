/*
 * Passes a click on the previous button to the configuration activity as a backward photo switch.
 * The activity given at construction decides which photo comes before the current one.
 */
package com.renvetor.nicesimplephotowidget;

import android.view.View;

/**
 * The click listener that switches to the previous photo.
 */
class PreviousPhotoClickListener implements View.OnClickListener {
    /**
     * The activity that receives every switch request. Only the constructor sets it, and onClick
     * uses it without a null check.
     */
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    
    /**
     * Create a click listener that switches to the previous photo.
     * @param activity The activity
     */
    PreviousPhotoClickListener(NiceSimplePhotoWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the previous button.
     * @param v The view.
     */
    public void onClick(View v) {
        // Calls switchPhoto with false. NextPhotoClickListener differs only in passing true.
        activity.switchPhoto(false);
    }
    
    
}
