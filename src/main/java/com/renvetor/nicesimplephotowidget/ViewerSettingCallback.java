package com.renvetor.nicesimplephotowidget;

import com.renvetor.common.ViewerCallback;

/**
 * The callback of viewer setting click listener.
 */
class ViewerSettingCallback implements ViewerCallback {
    final NiceSimplePhotoWidgetPreferenceActivity activity;
    
    /**
     * Create a viewer setting click listener.
     * @param activity The activity
     */
    ViewerSettingCallback(NiceSimplePhotoWidgetPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the viewer selected.
     * @param viewer The viewer name
     */
    @Override
    public void onViewerSelected(String viewer) {
        // Saves the chosen viewer name straight away with a synchronous commit, under this exact
        // key with no widget prefix.
        activity.prefs.edit().putString("photo_selection_photo_viewer", viewer).commit();
    }

    @Override
    public void onDismiss() {
        
    }
}
