/*
 * Shows and edits the settings of one home-screen widget, keeping each widget's values apart
 * inside the shared default preferences. onCreate loads the preference XML, renames every leaf key
 * with the widget-id prefix and wires the click listeners, which read the prefs and keyPrefix
 * fields back from this activity. Photos and directories picked elsewhere come back through
 * onActivityResult under request codes 300 and 301 and are committed under prefixed keys. While
 * visible, the activity listens for preference changes; on every pause it stops listening and
 * broadcasts an update action carrying the widget id.
 */
package com.renvetor.nicesimplephotowidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.Toast;

import com.renvetor.common.ViewerChooserDialog;

import java.io.File;
import java.util.List;

public class NiceSimplePhotoWidgetPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final String CLASS_NAME = this.getClass().getName();    
    /**
     * The app's default preferences, holding the values of every widget side by side under
     * different key prefixes.
     */
    SharedPreferences prefs;
    PreferenceScreen screen;
    /**
     * Widget id from the launching intent, as a string; it falls back to INVALID_APPWIDGET_ID,
     * which is 0, when the extra is absent.
     */
    String appWidgetId;
    /**
     * appWidgetId plus an underscore: id 42 gives "42_" and keys such as "42_photo_source". It is
     * set in onCreate before any listener reads it.
     */
    String keyPrefix;
    
    /**
     * Create and return a new link listener.
     * @param url The URL
     */
    private Preference.OnPreferenceClickListener createLinkListener(String url) {
        return new LinkClickListener(this, url);
    }
    
    /**
     * Shows the stored photo path and directory as summaries; an unset value shows as empty text.
     */
    private void refreshPreferences() {
        findPreference(keyPrefix + "photo_source").setSummary(prefs.getString(keyPrefix + "photo_source", ""));
        findPreference(keyPrefix + "choose_a_directory").setSummary(prefs.getString(keyPrefix + "choose_a_directory", ""));
    }
    
    /**
     * Prefix all preference keys with a unique prefix.
     * @param preferenceGroup The preference root
     */
    private void prefixPreferenceKeys(PreferenceGroup preferenceGroup) {
        int count = preferenceGroup.getPreferenceCount();        
        
        for (int i = 0; i < count; i++) {
            if (preferenceGroup.getPreference(i) instanceof PreferenceGroup) {
                prefixPreferenceKeys((PreferenceGroup)preferenceGroup.getPreference(i));
            } else {
                preferenceGroup.getPreference(i).setKey(keyPrefix + preferenceGroup.getPreference(i).getKey());                
                // The dependency names another key, so it gets the same prefix; otherwise it would
                // point at a key that no longer exists on this screen.
                if (preferenceGroup.getPreference(i).getDependency() != null) {
                    preferenceGroup.getPreference(i).setDependency(keyPrefix + preferenceGroup.getPreference(i).getDependency());
                }
                
                // Removing and re-adding runs the attach step again, so the preference loads its
                // stored value and registers its dependency under the new key rather than the XML
                // one.
                Preference preference = preferenceGroup.getPreference(i);
                preferenceGroup.removePreference(preference);
                preferenceGroup.addPreference(preference);
            }
        }
    }
    
    /**
     * Show the ViewerChooserDialog.
     */
    final void showViewerChooserDialog() {
        new ViewerChooserDialog(this, new ViewerSettingCallback(this)).show();
    }
    
    /**
     * Handles the two request codes this screen uses: 300 carries a picked photo URI, and 301
     * carries the directory chosen in the browser started by DirectoryBrowserClickListener.
     * Cancelled results and other codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        if (requestCode == 300) {
            if (resultCode == RESULT_OK) {
                if (intent == null) {
                    Toast.makeText(this, getString(R.string.toast_photo_cannot_be_loaded), Toast.LENGTH_LONG).show();
                } else {
                    Uri photoUri = intent.getData();
                    
                    if (photoUri == null) {
                        Toast.makeText(this, getString(R.string.toast_photo_cannot_be_loaded), Toast.LENGTH_LONG).show();
                    } else {
                        String photoUriPath = null;
                        Cursor c = null;
                        // Asks the media store for the file path of the picked item; only the DATA
                        // column is needed.
                        String[] projection = new String[] {MediaStore.Images.Media.DATA};
                    
                        try {
                            c = getContentResolver().query(photoUri, projection, null, null, null);
                            
                            // A null or closed cursor, an empty one, or one without the data column
                            // leaves the path null. The URI path fallback below then handles it.
                            if (c != null && c.isClosed() == false) {
                                int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                
                                if (c.moveToFirst()) {
                                    photoUriPath = c.getString(columnIndex);
                                }
                            
                                c.close();
                            }
                        } catch (SecurityException | IllegalArgumentException exception) {
                            // A refused query or a missing column leaves the path null, so the
                            // fallback below is used. A cursor that was already opened is closed
                            // here.
                            if (c != null && c.isClosed() == false) {
                                c.close();
                            }
                        }
                                            
                        if (photoUriPath == null) {
                            // Fallback for URIs that already carry a file path. A content URI path
                            // such as "/external/images/media/12" then fails the existence test
                            // below.
                            photoUriPath = photoUri.getPath();
                        }
                        
                        if (photoUriPath != null && (new File(photoUriPath)).exists()) {
                            String lowerCasePath = photoUriPath.toLowerCase();
                            
                            // A file is accepted only if it exists and its lower-cased name ends
                            // in one of six image extensions: "IMG_1.JPG" passes, while "clip.mp4"
                            // is rejected with a toast.
                            if (lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".jpeg") || lowerCasePath.endsWith(".gif") || lowerCasePath.endsWith(".bmp") || lowerCasePath.endsWith(".png") || lowerCasePath.endsWith(".webp")) {
                                // Writes through the preference's own editor and commits
                                // synchronously before refreshPreferences reads the value back.
                                SharedPreferences.Editor editor = findPreference(keyPrefix + "photo_source").getEditor(); 
                            
                                editor.putString(keyPrefix + "photo_source", photoUriPath).commit();
                                refreshPreferences();
                            } else {
                                Toast.makeText(this, getString(R.string.toast_photo_cannot_be_loaded), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.toast_photo_cannot_be_loaded), Toast.LENGTH_LONG).show();
                        }                        
                    }
                }
            }            
        } else if (requestCode == 301) {
            if (resultCode == RESULT_OK) {
                String directoryPath = null;  
                
                if (intent != null) {
                    directoryPath = intent.getStringExtra("directory_path");
                }
                    
                if (directoryPath != null) {
                    // Drops one trailing slash except on the root: "/sdcard/Pictures/" becomes
                    // "/sdcard/Pictures", and "/" is kept.
                    if (directoryPath.length() > 1 && directoryPath.endsWith("/")) {
                        directoryPath = directoryPath.substring(0, directoryPath.length() - 1);
                    }                                

                    prefs.edit().putString(keyPrefix + "choose_a_directory", directoryPath).commit();
                    // Runs after the commit, so NiceSimplePhotoWidgetProvider.advancePhoto sees
                    // the new directory under this widget's keys.
                    NiceSimplePhotoWidgetProvider.advancePhoto(prefs, keyPrefix, false, true);
                    refreshPreferences();
                } else {         
                    // A result without a directory_path extra counts as a failure, and nothing is
                    // saved.
                    Toast.makeText(this, getString(R.string.toast_operation_failed_try_again), Toast.LENGTH_LONG).show();
                }
            } 
        } 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before the keys are prefixed, and the prefixing must happen
        // before any findPreference call that uses keyPrefix.
        addPreferencesFromResource(R.xml.nice_simple_photo_widget_preference);
        setContentView(R.layout.nice_simple_photo_widget_preference);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
       
        screen = (PreferenceScreen)this.findPreference("root_pref_screen");
        appWidgetId = String.valueOf(getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        keyPrefix = appWidgetId + "_";
        // To identify different widgets, we must prefix the keys. Otherwise, only a singleton set is maintained.   
        prefixPreferenceKeys(screen);
        
        findPreference(keyPrefix + "photo_source").setOnPreferenceClickListener(new PhotoSourceClickListener(this));
        
        // The frame settings start out enabled and are disabled below when semi-transparent mode
        // is stored as on. SemiTransparentToggleListener applies the same rule on each click.
        findPreference(keyPrefix + "photo_frame_size").setEnabled(true);
        findPreference(keyPrefix + "photo_frame_color").setEnabled(true);
        findPreference(keyPrefix + "photo_frame_opacity").setEnabled(true);
 
        // Below Froyo the whole semi-transparent group is removed from the root screen, so its
        // toggle never gets a listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            screen.removePreference(findPreference("semi_transparent_photo_mode"));    
        } else {
            if (prefs.getBoolean(keyPrefix + "is_enable_semi_transparent_photo_mode", false)) {
                findPreference(keyPrefix + "photo_frame_size").setEnabled(false);
                findPreference(keyPrefix + "photo_frame_color").setEnabled(false);
                findPreference(keyPrefix + "photo_frame_opacity").setEnabled(false);
            }              
            
            findPreference(keyPrefix + "is_enable_semi_transparent_photo_mode").setOnPreferenceClickListener(new SemiTransparentToggleListener(this));        
        }

        // Enable preference
        findPreference(keyPrefix + "photo_source").setEnabled(prefs.getBoolean(keyPrefix + "is_show_all_photos_in_the_directory", false) == false);
        
        findPreference(keyPrefix + "photo_selection_photo_viewer").setOnPreferenceClickListener(new ShowViewerChooserDialogListener(this));
        findPreference(keyPrefix + "choose_a_directory").setOnPreferenceClickListener(new DirectoryBrowserClickListener(this));
        
        // The creator site and FAQ links come from string resources and go through
        // LinkClickListener, like the store links.
        findPreference(keyPrefix + "copyright").setOnPreferenceClickListener(createLinkListener(getResources().getString(R.string.renvetor_creations_url)));        
        findPreference(keyPrefix + "faq").setOnPreferenceClickListener(createLinkListener(getResources().getString(R.string.renvetor_faq_url))); 
        
        String uriString; 
        // One probe decides for every store link below: if no activity handles the market scheme,
        // each link uses its web form instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renvetor.nicesimplephotowidget"));
        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0); 

        if (list.size() == 0) {
            uriString = "http://market.android.com/details?id=com.renvetor.nicesimplephotowidget";
        } else {
            uriString = "market://details?id=com.renvetor.nicesimplephotowidget";
        }
        
        findPreference(keyPrefix + "rate").setOnPreferenceClickListener(createLinkListener(uriString));      

        if (list.size() == 0) {
            uriString = "http://market.android.com/details?id=com.renvetor.nicesimpleclock";
        } else {
            uriString = "market://details?id=com.renvetor.nicesimpleclock"; 
        }
        
        findPreference(keyPrefix + "nice_simple_clock_ad").setOnPreferenceClickListener(createLinkListener(uriString));
        
        if (list.size() == 0) {
            uriString = "http://market.android.com/details?id=com.renvetor.stylenote"; 
        } else {
            uriString = "market://details?id=com.renvetor.stylenote"; 
        }
        
        findPreference(keyPrefix + "style_note_ad").setOnPreferenceClickListener(createLinkListener(uriString));
        
        if (list.size() == 0) {
            uriString = "http://market.android.com/details?id=com.renvetor.nicesimplewidgetsdonation";
        } else {
            uriString = "market://details?id=com.renvetor.nicesimplewidgetsdonation";
        }
        
        findPreference(keyPrefix + "donate").setOnPreferenceClickListener(createLinkListener(uriString));
       
        findPreference(keyPrefix + "readme").setOnPreferenceClickListener(new ReadmeClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override 
    protected void onPause() {
        super.onPause();

        // Listening stops while the screen is hidden, pairing with the registration in onResume.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        
        // Sent on every pause, not only on exit, so the widget is told about new settings whenever
        // the user leaves this screen. parseInt cannot fail because appWidgetId was built from an
        // int.
        Intent intent = new Intent("com.renvetor.nicesimplephotowidget.action.WIDGET_PREF_UPDATE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.parseInt(appWidgetId));
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Changes to any widget's keys arrive here because all widgets share one preferences file;
     * only the checks against keyPrefix limit the reactions to this widget.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(keyPrefix + "photo_rotation_interval")) {
            // Changing the interval sets the stored last rotation time to 0. This commit fires the
            // listener again with last_rotation_time, which only causes another summary refresh.
            prefs.edit().putLong(keyPrefix + "last_rotation_time", 0).commit();            
        }
        
        // Keys of nested preference screens are skipped; every other change, for any widget,
        // refreshes the two summaries.
        if (key.contains("preference_screen_") == false) {
            refreshPreferences();
        }
        
        if (key.equals(keyPrefix + "is_show_all_photos_in_the_directory")) { 
            // The photo source stays usable only while the widget is not set to show all photos in
            // the directory, the same rule onCreate applies.
            findPreference(keyPrefix + "photo_source").setEnabled(prefs.getBoolean(keyPrefix + "is_show_all_photos_in_the_directory", false) == false);
        }        
    }    

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
