/*
 * Keeps the frame settings in step with the semi-transparent photo mode checkbox. When the mode is
 * on, the frame size, color and opacity preferences are disabled and a toast explains the mode;
 * when it is off, they are enabled again. NiceSimplePhotoWidgetPreferenceActivity.onCreate applies
 * the same rule once from the stored value.
 */
package com.renvetor.nicesimplephotowidget;

import android.preference.Preference;
import android.widget.Toast;

/**
 * The semi-transparent mode toggle listener.
 */
@SuppressWarnings("deprecation")
class SemiTransparentToggleListener implements Preference.OnPreferenceClickListener {
    final NiceSimplePhotoWidgetPreferenceActivity activity;
    
    /**
     * Create a semi-transparent mode toggle listener.
     * @param activity The activity
     */
    SemiTransparentToggleListener(NiceSimplePhotoWidgetPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the semi-transparent mode toggler.
     * @param preference The preference
     */
    public boolean onPreferenceClick(Preference preference) {
        // The checkbox stores its new state before this click listener runs, so the value read is
        // the choice just made.
        boolean isEnableSemiTransparentPhotoMode = activity.prefs.getBoolean(activity.keyPrefix + "is_enable_semi_transparent_photo_mode", false);
        
       if (isEnableSemiTransparentPhotoMode) { 
           Toast.makeText(activity, R.string.toast_semi_transparent_photo_mode, Toast.LENGTH_LONG).show();
       }
       
        // Each frame setting is enabled exactly when the mode is off.
        activity.findPreference(activity.keyPrefix + "photo_frame_size").setEnabled(isEnableSemiTransparentPhotoMode == false);
        activity.findPreference(activity.keyPrefix + "photo_frame_color").setEnabled(isEnableSemiTransparentPhotoMode == false);
        activity.findPreference(activity.keyPrefix + "photo_frame_opacity").setEnabled(isEnableSemiTransparentPhotoMode == false);
        
        return true;
    }
}
