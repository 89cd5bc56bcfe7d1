/*
 * Passes a click on the next button to the configuration activity as a forward photo switch. The
 * activity given at construction does all the work of choosing the photo.
 */
package com.renvetor.nicesimplephotowidget;

import android.view.View;

/**
 * The click listener that switches to the next photo.
 */
class NextPhotoClickListener implements View.OnClickListener {
    /**
     * The activity that receives every switch request. Only the constructor sets it.
     */
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    
    /**
     * Create a click listener that switches to the next photo.
     * @param activity The activity
     */
    NextPhotoClickListener(NiceSimplePhotoWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the next button.
     * @param v The view.
     */
    public void onClick(View v) {
        // Calls switchPhoto with true. PreviousPhotoClickListener differs only in passing false.
        activity.switchPhoto(true);
    }
    
    
}
