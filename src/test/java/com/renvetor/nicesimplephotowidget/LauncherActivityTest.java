/*
 * Checks the launcher activity's single text view. It must contain the how-to, readme, note and
 * changelog strings, and its links must be web links. A second test first registers an activity
 * that accepts mailto views in the shadow package manager. After that, the support address must
 * appear as a mail link.
 */
package com.renvetor.nicesimplephotowidget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
	/** The addresses of the links in the launcher text, one a line. */
	static String links(TextView text) {
		StringBuilder urls = new StringBuilder();
		// Collects URLSpans over the whole text. A text that is not Spanned would make the cast
		// throw.
		for (URLSpan link : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)) {
			urls.append(link.getURL()).append('\n');
		}
		return urls.toString();
	}

	@Test
	public void showsAllTextsWithClickableWebLinks() {
		NiceSimplePhotoWidgetLauncherAcitivity activity = Robolectric.setupActivity(NiceSimplePhotoWidgetLauncherAcitivity.class);
		TextView text = (TextView) activity.findViewById(R.id.launcher_text);
		String shown = text.getText().toString();
		for (int id : new int[] { R.string.howtouse_content, R.string.readme_content, R.string.note, R.string.changelog_content }) {
			assertTrue(shown.contains(activity.getString(id)));
		}
		// The first link must be a web address, and with no mail app installed no mailto link may
		// appear.
		assertTrue(links(text).startsWith("http"));
		assertFalse(links(text).contains("mailto:"));
	}

	/** Installs an app that opens every mailto: address. */
	static void installMailApp() throws Exception {
		ComponentName mail = new ComponentName("com.mail", "com.mail.Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registers the component only if it is absent. The filter then lets ACTION_VIEW on mailto
		// resolve to it.
		pm.addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("mailto");
		pm.addIntentFilterForActivity(mail, filter);
	}

	@Test
	public void theSupportAddressIsAMailLinkWhenAMailAppIsInstalled() throws Exception {
		installMailApp();
		// The activity starts only after the mail app exists, so its text is built while that app
		// can be found.
		TextView text = (TextView) Robolectric.setupActivity(NiceSimplePhotoWidgetLauncherAcitivity.class).findViewById(R.id.launcher_text);
		assertTrue(links(text).contains("mailto:support@mail.example\n"));
	}
}
