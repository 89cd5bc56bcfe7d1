package com.renvetor.nicesimplephotowidget;

import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
	@Test
	public void showsAllTextsWithClickableWebLinks() {
		NiceSimplePhotoWidgetLauncherAcitivity activity = Robolectric.setupActivity(NiceSimplePhotoWidgetLauncherAcitivity.class);
		TextView text = (TextView) activity.findViewById(R.id.launcher_text);
		String shown = text.getText().toString();
		for (int id : new int[] { R.string.howtouse_content, R.string.readme_content, R.string.note, R.string.changelog_content }) {
			assertTrue(shown.contains(activity.getString(id)));
		}
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, shown.length(), URLSpan.class);
		assertTrue(links.length > 0);
		assertTrue(links[0].getURL().startsWith("http"));
	}
}
