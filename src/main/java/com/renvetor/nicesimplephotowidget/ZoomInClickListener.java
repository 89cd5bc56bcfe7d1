package com.renvetor.nicesimplephotowidget;

import android.view.View;

import com.renvetor.common.view.ZoomPanImageView;

/**
 * The zoom in click listener.
 */
@SuppressWarnings("deprecation")
class ZoomInClickListener implements View.OnClickListener {
    final NiceSimplePhotoWidgetConfigurationActivity activity;
    final ZoomPanImageView zoomView;
    
    /**
     * Create a zoom in click listener.
     * @param activity The activity
     * @param zoomView The ZoomPanImageView
     */
    ZoomInClickListener(NiceSimplePhotoWidgetConfigurationActivity activity, ZoomPanImageView zoomView) {
        this.activity = activity;
        this.zoomView = zoomView;
    }

    /**
     * The event handler of the zoom in button.
     * @param v The view
     */
    public void onClick(View v) {        
        // Acts on the view given at construction, not on a view looked up when the click happens.
        zoomView.zoomIn();
    }
}
