/*
 * Drives the widget's settings screen under Robolectric, reaching it the way a user does: the
 * configuration activity is built for a widget id, its Settings button is clicked, and the
 * activity that button started is built and set up. The open helper stores the settings activity,
 * its controller and the per-widget key prefix in fields, so it must run before pref, click or any
 * lookup that uses p. Each test fakes installed apps through the package manager shadow, clicks
 * preferences, answers dialogs or activity results, and then checks stored shared preferences,
 * summaries, enabled states, toasts or started intents. Image files are real PNGs written to a
 * temporary folder.
 */
package com.renvetor.nicesimplephotowidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetor.common.ImageFileBrowserActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the same default store the screens read, so tests seed keys here before calling open
	 * and read results back afterwards.
	 */
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	NiceSimplePhotoWidgetConfigurationActivity config;
	ActivityController<NiceSimplePhotoWidgetPreferenceActivity> controller;
	NiceSimplePhotoWidgetPreferenceActivity a;
	/**
	 * Prefix of every per-widget key, such as "7_" for widget 7; set by open.
	 */
	String p;

	/** Opens the settings screen through the configuration screen's Settings button. */
	void open(int widgetId) {
		p = widgetId + "_";
		// setup runs create, start and resume, so the Settings button exists before it is clicked.
		config = Robolectric.buildActivity(NiceSimplePhotoWidgetConfigurationActivity.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		config.findViewById(R.id.preference_button).performClick();
		// The settings activity is built from the intent the configuration screen actually
		// started, so it gets the extras the button put there; the controller is kept so a test
		// can pause the screen later.
		controller = Robolectric.buildActivity(NiceSimplePhotoWidgetPreferenceActivity.class, shadowOf(config).getNextStartedActivity()).setup();
		a = controller.get();
	}

	Preference pref(String key) {
		return a.findPreference(p + key);
	}

	void click(String key) {
		// Passing the screen as parent routes the click as a tap would; idling the main looper
		// lets posted work run and dialogs appear before the assertions.
		pref(key).performClick(a.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
	}

	static void clickRow(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Makes the package manager resolve the given intent to an activity named pkg + ".Main" with
	 * the given label; the code under test only finds the app if it queries an intent that matches
	 * this one in action, type and data.
	 */
	static void addApp(Intent intent, String pkg, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Main";
		info.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	File png(File dir, String name) throws Exception {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// A real 4x3 PNG, so code that decodes the photo accepts it.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void choosePhotoFromStoresTheImagePickedInTheChosenApp() throws Exception {
		addApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "com.pick", "Picker");
		open(7);
		click("photo_source");
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The chooser lists installed apps by label, and only the fake picker is registered, so it
		// sits in row 0.
		assertEquals("Picker", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		clickRow(list, 0);
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The test expects request code 300; the results below are delivered back on this same
		// started intent.
		assertEquals(300, started.requestCode);
		assertEquals("com.pick.Main", started.intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());

		File photo = png(tmp.getRoot(), "a.png");
		File text = tmp.newFile("a.txt");
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(photo.getPath(), prefs.getString(p + "photo_source", ""));
		assertEquals(photo.getPath(), pref("photo_source").getSummary());
		// A text file that does not decode and a file that does not exist must both be refused
		// with a toast and leave the first photo stored.
		for (File bad : new File[] { text, new File(tmp.getRoot(), "gone.png") }) {
			ShadowToast.reset();
			shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
			assertEquals(app.getString(R.string.toast_photo_cannot_be_loaded), ShadowToast.getTextOfLatestToast());
			assertEquals(photo.getPath(), prefs.getString(p + "photo_source", ""));
		}
		// A picker whose answer has no file path column falls back to the path of its address.
		MatrixCursor noPath = new MatrixCursor(new String[] { "_display_name" });
		ShadowContentResolver.registerProviderInternal("picker", new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return noPath; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		File other = png(tmp.getRoot(), "b.png");
		// The authority "picker" matches the provider registered above, and the rest of the
		// address is other's absolute path, so falling back to the address path yields
		// other.getPath(); the cursor must also be closed afterwards.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker" + other.getPath())));
		assertTrue(noPath.isClosed());
		assertEquals(other.getPath(), prefs.getString(p + "photo_source", ""));
	}

	@Test
	public void showAllPhotosDisablesThePhotoSourceAndIntervalResetsRotationTime() {
		// Seeding 5 makes the reset to 0 observable.
		prefs.edit().putLong("7_last_rotation_time", 5).commit();
		open(7);
		assertTrue(pref("photo_source").isEnabled());
		// The interval stays disabled while show-all is off, which is why show-all is switched on
		// before the interval is clicked.
		assertFalse(pref("photo_rotation_interval").isEnabled());
		click("is_show_all_photos_in_the_directory");
		assertFalse(pref("photo_source").isEnabled());
		click("photo_rotation_interval");
		// Row 1 of the interval list is expected to store "60".
		clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
		assertEquals("60", prefs.getString(p + "photo_rotation_interval", ""));
		// A default of -1 tells a missing key apart from a reset to 0.
		assertEquals(0, prefs.getLong(p + "last_rotation_time", -1));
	}

	@Test
	public void semiTransparentModeDisablesTheFrameSettings() {
		open(7);
		click("is_enable_semi_transparent_photo_mode");
		assertEquals(app.getString(R.string.toast_semi_transparent_photo_mode), ShadowToast.getTextOfLatestToast());
		for (String key : new String[] { "photo_frame_size", "photo_frame_color", "photo_frame_opacity" }) {
			assertFalse(key, pref(key).isEnabled());
		}
	}

	@Test
	public void chosenPhotoViewerOpensTheTappedPhoto() {
		addApp(new Intent(Intent.ACTION_VIEW).setType("image/*"), "com.view", "Viewer");
		open(7);
		click("photo_selection_photo_viewer");
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// This dialog is not an AlertDialog, so its list is taken as the first child of the
		// content view.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Viewer", list.getAdapter().getItem(0).toString());
		clickRow(list, 0);
		assertFalse(dialog.isShowing());
		// The viewer is stored without the widget prefix, as "package ; class", so one choice is
		// shared by every widget.
		assertEquals("com.view ; com.view.Main", prefs.getString("photo_selection_photo_viewer", ""));
		// A tap on the photo on the configuration screen must launch the chosen viewer explicitly.
		config.findViewById(R.id.photo_block).performClick();
		Intent viewed = shadowOf(config).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewed.getAction());
		assertEquals("com.view.Main", viewed.getComponent().getClassName());
	}

	@Test
	public void linkRowsOpenTheirAddressesAndReadmeShowsTheTexts() throws Exception {
		// addApp registers only two addresses below: the market page of this app and the web page
		// of stylenote.
		String market = "market://details?id=com.renvetor.", web = "http://market.android.com/details?id=com.renvetor.";
		addApp(new Intent(Intent.ACTION_VIEW, Uri.parse(market + "nicesimplephotowidget")), "com.market", "Market");
		addApp(new Intent(Intent.ACTION_VIEW, Uri.parse(web + "stylenote")), "com.browser", "Browser");
		open(7);
		String[][] links = { { "copyright", app.getString(R.string.renvetor_creations_url) }, { "faq", app.getString(R.string.renvetor_faq_url) },
				{ "rate", market + "nicesimplephotowidget" }, { "donate", market + "nicesimplewidgetsdonation" },
				{ "nice_simple_clock_ad", market + "nicesimpleclock" }, { "style_note_ad", market + "stylenote" } };
		// Without activity checking Robolectric records every started intent, even one no app
		// handles, so all six links start here.
		for (String[] link : links) {
			click(link[0]);
			assertEquals(link[0], link[1], shadowOf(a).getNextStartedActivity().getDataString());
		}
		// A market address no app opens falls back to the web address, then to a dialog.
		shadowOf(app).checkActivities(true);
		click("style_note_ad");
		assertEquals(web + "stylenote", shadowOf(a).getNextStartedActivity().getDataString());
		// Neither the market nor the web address of the clock resolves, so nothing starts and a
		// dialog ends with the web address instead.
		click("nice_simple_clock_ad");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(web + "nicesimpleclock"));

		// The mail app is installed so the readme's mail link resolves; the LauncherActivityTest
		// helper collects the links in the text view.
		LauncherActivityTest.installMailApp();
		click("readme");
		TextView text = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.launcher_text);
		assertTrue(LauncherActivityTest.links(text).contains("mailto:support@mail.example\n"));
		String shown = text.getText().toString();
		for (int id : new int[] { R.string.readme_content, R.string.note, R.string.changelog_content }) {
			assertTrue(shown.contains(app.getString(id)));
		}
	}

	@Test
	public void leavingTheScreenRedrawsTheWidgetWithTheNewSettings() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget binds a real id to the provider, and its views can then be read back from
		// the manager shadow.
		int id = shadowOf(manager).createWidget(NiceSimplePhotoWidgetProvider.class, R.layout.nice_simple_photo_widget);
		prefs.edit().putString(id + "_photo_source", png(tmp.getRoot(), "a.png").getPath()).commit();
		open(id);
		click("photo_frame_size");
		// Row 4 of the frame size list is expected to select the large frame.
		clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 4);
		// Pausing the screen is what sends the update broadcast.
		controller.pause();
		Intent sent = null;
		// If several matching broadcasts were sent, the last one is kept.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.renvetor.nicesimplephotowidget.action.WIDGET_PREF_UPDATE".equals(intent.getAction())) {
				sent = intent;
			}
		}
		assertEquals(id, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// Handing the broadcast to a provider directly redraws the widget, and the manager shadow
		// then exposes its views.
		new NiceSimplePhotoWidgetProvider().onReceive(app, sent);
		View widget = shadowOf(manager).getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.photo_large_frame).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.photo_medium_frame).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.widget_placeholder).getVisibility());
	}

	@Test
	public void chosenDirectoryIsStoredWithItsFirstPhoto() throws Exception {
		File dir = tmp.newFolder("a"), sub = tmp.newFolder("a", "b");
		File first = png(dir, "x.png");
		png(sub, "y.png");
		new File(dir, "notes.txt").createNewFile();
		// Show-all is on and the stored directory is the temp root, so the browser starts at the
		// root.
		prefs.edit().putBoolean("7_is_show_all_photos_in_the_directory", true).putString("7_choose_a_directory", tmp.getRoot().getPath()).commit();
		open(7);
		click("choose_a_directory");
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The test expects request code 301 for the directory browser.
		assertEquals(301, started.requestCode);
		ImageFileBrowserActivity browser = Robolectric.buildActivity(ImageFileBrowserActivity.class, started.intent).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.file_browser_list);
		// At the root, row 1 is a/; inside a, row 1 is b/; inside b, row 0 goes back up, so the
		// browser ends in a.
		clickRow(list, 1);
		clickRow(list, 1);
		clickRow(list, 0);
		ArrayList<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i));
		}
		// notes.txt is not listed and y.png stays inside b/, so only the parent row, b/ and x.png
		// show.
		assertEquals(Arrays.asList(app.getString(R.string.file_browser_text_go_back_to_the_parent_directory), "b/", "x.png"), rows);
		assertEquals("Current location: " + dir.getPath(), ((TextView) browser.findViewById(R.id.file_browser_current_location)).getText().toString());
		browser.findViewById(R.id.file_browser_choose_button).performClick();
		assertTrue(browser.isFinishing());
		// The browser's own result code and intent are passed back as if the browser had returned
		// them.
		shadowOf(a).receiveResult(started.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		assertEquals(dir.getPath(), prefs.getString(p + "choose_a_directory", ""));
		assertEquals(dir.getPath(), pref("choose_a_directory").getSummary());
		// Choosing the directory also stores its first photo, x.png, as the photo source.
		assertEquals(first.getPath(), prefs.getString(p + "photo_source", ""));
	}
}
