package com.renvetor.nicesimplephotowidget;

import android.app.AlertDialog;
import android.preference.Preference;

import com.renvetor.common.CustomActionChooserAdapter;

/**
 * The photo source click listener.
 */
@SuppressWarnings("deprecation")
class PhotoSourceClickListener implements Preference.OnPreferenceClickListener {
    final NiceSimplePhotoWidgetPreferenceActivity activity;
    
    /**
     * Create a photo source click listener.
     * @param activity The activity
     */
    PhotoSourceClickListener(NiceSimplePhotoWidgetPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the choose a photo from.
     * @param preference The preference
     */
    public boolean onPreferenceClick(Preference preference) {
        // A new adapter is built on every click, so the list of choices is gathered fresh each
        // time the dialog opens.
        CustomActionChooserAdapter adapter = new CustomActionChooserAdapter(activity);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A checked index of -1 means no row starts selected. Because the dialog is cancelable,
        // Back closes it without launching anything.
        builder.setTitle(activity.getString(R.string.choose_a_photo_from)).setCancelable(true).setSingleChoiceItems(adapter, -1, new PhotoSourceChoiceListener(this, adapter)).show();
    
        return true;
    }
}
