package com.renvetor.nicesimplephotowidget;

import android.view.View;

import com.renvetor.common.view.ZoomPanImageView;

/**
 * The zoom out click listener.
 */
@SuppressWarnings("deprecation")
class ZoomOutClickListener implements View.OnClickListener {
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    final ZoomPanImageView zoomView;
    
    /**
     * Create a zoom out click listener.
     * @param activity The activity
     * @param zoomView The ZoomPanImageView
     */
    ZoomOutClickListener(NiceSimplePhotoWidgetConfigurationActivity activity, ZoomPanImageView zoomView) {
        this.activity = activity;
        this.zoomView = zoomView;
    }

    /**
     * The event handler of the zoom out button.
     * @param v The view
     */
    public void onClick(View v) {        
        // Acts on the view given at construction, not on a view looked up when the click happens.
        zoomView.zoomOut();
    }
}
