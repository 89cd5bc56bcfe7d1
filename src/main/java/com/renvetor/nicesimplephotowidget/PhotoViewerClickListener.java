/*
 * Passes a photo click to the configuration activity's openInPhotoViewer, which does all the work.
 * The activity given to the constructor is the listener's only state.
 */
package com.renvetor.nicesimplephotowidget;

import android.view.View;

/**
 * The photo click listener that opens the photo viewer.
 */
@SuppressWarnings("deprecation")
class PhotoViewerClickListener implements View.OnClickListener {
    /**
     * Held for the listener's whole life. onClick uses it directly, so a null here would throw on
     * the first click.
     */
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    
    /**
     * Create a photo viewer click listener.
     * @param activity The activity
     */
    PhotoViewerClickListener(NiceSimplePhotoWidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the photo click.
     * @param v The view.
     */
    public void onClick(View v) {
        // Only opens the photo viewer through the activity. This listener does not finish the
        // activity.
        activity.openInPhotoViewer();
    }
}
