/*
 * Builds the user manual dialog when the readme preference is clicked. It joins optional mode
 * banners with the readme, note and changelog texts, turns recognized links into clickable spans
 * and shows the result in an inflated layout inside an alert dialog.
 */
package com.renvetor.nicesimplephotowidget;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The user manual/readme click listener.
 */
@SuppressWarnings("deprecation")
class ReadmeClickListener implements Preference.OnPreferenceClickListener {
    final NiceSimplePhotoWidgetPreferenceActivity activity;
    
    /**
     * Create a user manual/readme click listener.
     * @param activity The activity
     */
    ReadmeClickListener(NiceSimplePhotoWidgetPreferenceActivity activity) {
        this.activity = activity;
    }

    /**
     * The event handler of the user manual.
     * @param preference The preference
     */
    public boolean onPreferenceClick(Preference preference) {
        String testing_mode_text = "";
        
        if ("dDRHT0Z1T3dldzdzUVpPZnpvRVRlS0E6MA".equals("")) {
            testing_mode_text = "TESTING MODE is ON " + activity.getString(R.string.debug_message) + "\n\n";
        }
        
        String debug_mode_text = "";
        
        // In debug mode a banner comes first, so it is seen before the manual text.
        if (NiceSimplePhotoWidgetApplication.isDebugMode) {
            debug_mode_text = "DEBUG MODE is ON " + activity.getString(R.string.debug_message) + "\n\n";
        }
        
        // TextUtils.concat keeps the styling spans that getText returns for the resource texts.
        // The parts are separated by blank lines, and an empty banner adds nothing.
        SpannableString message_text = new SpannableString(TextUtils.concat(testing_mode_text, debug_mode_text, activity.getText(R.string.readme_content), "\n\n\n", activity.getText(R.string.note), "\n\n\n", activity.getText(R.string.changelog_content)));
        
        // A probe intent, used only to ask whether any installed activity handles mail links.
        Intent e_mail_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@app.example"));
        
        // With a mail handler present, every link kind is linkified, mail addresses included;
        // otherwise only web URLs are, so no link is made that nothing could open.
        if (activity.getPackageManager().queryIntentActivities(e_mail_intent, 0).size() > 0) {
            Linkify.addLinks(message_text, Linkify.ALL);
        } else {
            Linkify.addLinks(message_text, Linkify.WEB_URLS);
        }
        
        View layout = LayoutInflater.from(activity).inflate(R.layout.nice_simple_photo_widget_launcher, (ViewGroup) activity.findViewById(R.id.launcher_layout_root));
        
        TextView text = (TextView) layout.findViewById(R.id.launcher_text);
        text.setText(message_text);
        new AlertDialog.Builder(activity).setPositiveButton(android.R.string.ok, null).setView(layout).create().show();
        // LinkMovementMethod makes the linkified spans respond to taps; without it the links would
        // show but not open.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        
        return true;
    }
}
