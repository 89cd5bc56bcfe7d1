/*
 * Opens the file browser activity in directory-choosing mode when the directory preference is
 * clicked, starting it in the most specific folder that can be used. The start folder is the
 * widget's saved directory when that is readable, otherwise the external storage root, otherwise
 * the filesystem root. The chosen path comes back to
 * NiceSimplePhotoWidgetPreferenceActivity.onActivityResult under request code 301, which stores it
 * under the widget's prefixed key.
 */
package com.renvetor.nicesimplephotowidget;

import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;

import com.renvetor.common.ExternalStorageUtils;
import com.renvetor.common.ImageFileBrowserActivity;

import java.io.File;

/**
 * The directory browser click listener.
 */
class DirectoryBrowserClickListener implements Preference.OnPreferenceClickListener {
    final NiceSimplePhotoWidgetPreferenceActivity activity;
    
    /**
     * Create a directory browser click listener.
     * @param activity The activity
     */
    DirectoryBrowserClickListener(NiceSimplePhotoWidgetPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the directory browser.
     * @param preference The preference
     */
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, ImageFileBrowserActivity.class);
        
        intent.putExtra("description", activity.getString(R.string.choose_a_directory));
        intent.putExtra("current_location", activity.getString(R.string.text_current_browsing_location));
        
        // Fallback start location, replaced first by external storage and then by the saved
        // directory, so the later and more specific choice wins.
        String homeDirectory = "/";
        // Read under this widget's key prefix; empty when no directory has been chosen yet.
        String photoDirectory = activity.prefs.getString(activity.keyPrefix + "choose_a_directory", "");
        
        if (ExternalStorageUtils.canAccessDirectory(false, "")) {
            homeDirectory = Environment.getExternalStorageDirectory() + "/";
        } 
        
        // A saved path that is no longer a readable directory is ignored, and the earlier fallback
        // stays.
        if (photoDirectory.equals("") == false) {
            File dir = new File(photoDirectory);
            
            if (dir != null && dir.isDirectory() && dir.canRead()) {
                // Home locations here end in exactly one slash, and the root already has one:
                // "/sdcard/Pictures" becomes "/sdcard/Pictures/" while "/" stays "/".
                homeDirectory = photoDirectory + (photoDirectory.equals("/") == false ? "/" : "");
            }
        }
        
        intent.putExtra("home_directory", homeDirectory);
        // The filename and save-button texts stay empty because the browser is started neither in
        // save mode nor with a file name.
        intent.putExtra("filename_description", "");
        intent.putExtra("default_filename", "");
        intent.putExtra("go_back_to_the_parent_directory", activity.getString(R.string.file_browser_text_go_back_to_the_parent_directory));
        intent.putExtra("save_button_text", "");
        intent.putExtra("is_save_mode", false);
        intent.putExtra("is_choose_directory_mode", true);
        
        // 301 must match the directory branch of the preference activity's onActivityResult, which
        // strips the trailing slash again before saving.
        activity.startActivityForResult(intent, 301);
        
        return true;
    }
}
