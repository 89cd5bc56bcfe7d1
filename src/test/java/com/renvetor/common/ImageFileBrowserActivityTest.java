/*
 * Drives the save mode of ImageFileBrowserActivity through its real save button. save opens the
 * browser in a fresh temporary folder with the extras save mode needs, optionally types a name and
 * presses save. savedPath then requires RESULT_OK and reads the returned file_path. The cases are:
 * the default name gaining .png, a clash with an existing file that succeeds only after the
 * overwrite dialog is confirmed, and names that are rejected with a toast while the browser stays
 * open.
 */
package com.renvetor.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.renvetor.nicesimplephotowidget.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageFileBrowserActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Opens the browser in save mode in the temp directory and saves under the given name. */
	ImageFileBrowserActivity save(String name) {
		Intent intent = new Intent().putExtra("home_directory", tmp.getRoot().getPath() + "/").putExtra("default_filename", "pic").putExtra("go_back_to_the_parent_directory", "..")
				.putExtra("save_button_text", "Save").putExtra("is_save_mode", true);
		ImageFileBrowserActivity browser = Robolectric.buildActivity(ImageFileBrowserActivity.class, intent).setup().get();
		// null keeps the default_filename text, which gives pic.png as the result.
		if (name != null) {
			browser.fileNameEdit.setText(name);
		}
		browser.findViewById(R.id.file_browser_save_button).performClick();
		return browser;
	}

	static String savedPath(Activity browser) {
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		return shadowOf(browser).getResultIntent().getStringExtra("file_path");
	}

	@Test
	public void saveModeReturnsTheChosenPathAndAsksBeforeOverwriting() throws Exception {
		assertEquals(new File(tmp.getRoot(), "pic.png").getPath(), savedPath(save(null)));

		tmp.newFile("old.png");
		// The name is typed as old.PNG, yet it still counts as the existing file, and the returned
		// path ends in old.png.
		ImageFileBrowserActivity browser = save("old.PNG");
		assertFalse(browser.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handling run on the main looper before the result is read.
		ShadowLooper.idleMainLooper();
		assertEquals(new File(tmp.getRoot(), "old.png").getPath(), savedPath(browser));

		// An empty name, a name with a slash and a name with a colon must each produce the
		// invalid-filename toast and leave the browser open.
		for (String bad : new String[] { "", "a/b", "a:b" }) {
			// Cleared on each round so the assertion sees this round's toast and not the previous
			// one's.
			ShadowToast.reset();
			browser = save(bad);
			assertEquals(browser.getString(R.string.file_browser_toast_invalid_filename), ShadowToast.getTextOfLatestToast());
			assertFalse(browser.isFinishing());
		}
	}
}
