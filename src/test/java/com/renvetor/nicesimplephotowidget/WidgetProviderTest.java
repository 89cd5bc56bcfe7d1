/*
 * Drives the widget providers directly with broadcast intents under Robolectric and checks what
 * they draw, store and schedule. Widgets are created through the AppWidgetManager shadow, which
 * hands out ids and keeps each widget's drawn view, and settings are written beforehand with set
 * under "id_" keys in the default shared preferences. Each test sends update, alarm,
 * preference-update, click, delete or disable intents to a provider, then reads visibility,
 * bitmaps and opacity from the widget views, or stored keys, started activities, files in the
 * app's files directory, or alarms from the AlarmManager shadow.
 */
package com.renvetor.nicesimplephotowidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
	/**
	 * Shared action prefix; tests append ALARM_UPDATE, PREF_UPDATE or CLICK.
	 */
	static final String ACTION = "com.renvetor.nicesimplephotowidget.action.WIDGET_";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * The tests rely on this shadow numbering widgets 1, 2, 3 in creation order, which lets them
	 * write settings for an id before creating its widget.
	 */
	ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	NiceSimplePhotoWidgetProvider provider = new NiceSimplePhotoWidgetProvider();

	/** Writes a PNG of w x h pixels. */
	static File png(File dir, String name, int w, int h) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Stores the settings of widget id, given as key, value pairs. */
	static void set(int id, Object... kv) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < kv.length; i += 2) {
			String k = id + "_" + kv[i];
			Object v = kv[i + 1];
			if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
			else if (v instanceof Integer) e.putInt(k, (Integer) v);
			else if (v instanceof Float) e.putFloat(k, (Float) v);
			else if (v instanceof Long) e.putLong(k, (Long) v);
			else e.putString(k, v.toString());
		}
		e.commit();
	}

	int widget(Class<? extends AppWidgetProvider> c) {
		return widgets.createWidget(c, R.layout.nice_simple_photo_widget);
	}

	Intent intent(String action, int id) {
		return new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	/**
	 * Sends the standard update broadcast for just this one id.
	 */
	void update(int id) {
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
	}

	<T extends View> T view(int id, int viewId) {
		return widgets.getViewFor(id).findViewById(viewId);
	}

	int shown(int id, int viewId) {
		return view(id, viewId).getVisibility();
	}

	/**
	 * Expects an ImageView showing a BitmapDrawable; anything else throws ClassCastException.
	 */
	Bitmap bitmap(int id, int viewId) {
		return ((BitmapDrawable) ((ImageView) view(id, viewId)).getDrawable()).getBitmap();
	}

	@Test
	public void placingDrawsPlaceholderOrFramedCroppedPhotoAndSchedulesAlarm() throws Exception {
		for (Class c : new Class[] {NiceSimplePhotoWidgetProvider.class, NiceSimplePhotoWidgetTwoTimesTwoProvider.class, NiceSimplePhotoWidgetTwoTimesFourProvider.class,
				NiceSimplePhotoWidgetFourTimesTwoProvider.class, NiceSimplePhotoWidgetFourTimesFourProvider.class, NiceSimplePhotoWidgetSixTimesSixProvider.class }) {
			// With no settings stored, every widget size shows the placeholder.
			assertEquals(VISIBLE, shown(widget(c), R.id.widget_placeholder));
		}
		// Placing widgets is expected to schedule a repeating alarm every 60000 ms.
		assertEquals(60000, alarms.getNextScheduledAlarm().interval);
		File p = png(tmp.getRoot(), "a.png", 40, 20);
		set(1, "photo_source", p, "photo_frame_size", "small", "photo_frame_color", 0xFF00FF00, "photo_frame_opacity", 50,
				"cropimage_photo_source", p, "cropimage_totalRotation", 90, "cropimage_right", 0.5f, "cropimage_bottom", 1f);
		// The expected 10x40 bitmap fits turning the 40x20 photo by 90 degrees to 20x40 and then
		// keeping its left half, as cropimage_right is 0.5 and cropimage_bottom is 1.
		update(1);
		assertEquals(GONE, shown(1, R.id.widget_placeholder));
		assertEquals(VISIBLE, shown(1, R.id.photo_small_frame));
		Bitmap b = bitmap(1, R.id.photo_small_frame);
		assertTrue(b.getWidth() == 10 && b.getHeight() == 40);
		// An opacity of 50 takes the frame color's alpha from 0xFF to 0x7F, 255 * 50 / 100 =
		// 127.5, rounded down.
		assertEquals(0x7F00FF00, bitmap(1, R.id.background_fill_image).getPixel(0, 0));
		set(1, "is_enable_semi_transparent_photo_mode", true, "photo_opacity", 40);
		update(1);
		assertEquals(GONE, shown(1, R.id.photo_small_frame));
		assertEquals(GONE, shown(1, R.id.background_fill_image));
		// The photo opacity of 40 gives 255 * 40 / 100 = 102 as the image alpha.
		assertEquals(102, ((ImageView) view(1, R.id.photo_no_frame)).getImageAlpha());
		// A photo source whose file is gone leaves the placeholder showing.
		set(1, "photo_source", new File(tmp.getRoot(), "gone.png"));
		update(1);
		assertEquals(VISIBLE, shown(1, R.id.widget_placeholder));
	}

	@Test
	public void alarmMovesDueShowAllWidgetsToNextPhotoAndRedrawsOnlyThem() throws Exception {
		// a.png and b.png lie in the directory itself, c.png in its subfolder sub.
		File dir = tmp.getRoot(), a = png(dir, "a.png", 4, 4), b = png(dir, "b.png", 4, 4), c = png(new File(dir, "sub"), "c.png", 4, 4);
		// Creates widgets 1 to 4; widget 4 only gets a photo source, not show-all.
		widgets.createWidgets(NiceSimplePhotoWidgetProvider.class, R.layout.nice_simple_photo_widget, 4);
		for (int id = 1; id <= 3; id++) {
			set(id, "is_show_all_photos_in_the_directory", true, "choose_a_directory", dir, "photo_rotation_interval", "30", "photo_source", b);
		}
		set(2, "is_include_all_sub_directories", false);
		set(3, "photo_rotation_interval", "7200", "last_rotation_time", System.currentTimeMillis());
		set(4, "photo_source", b);
		// The alarm broadcast names no widget, so the provider decides which widgets are due.
		provider.onReceive(app, new Intent(ACTION + "ALARM_UPDATE"));
		// From b.png, widget 1, which includes subfolders, moves on to sub/c.png; widget 2 wraps
		// around to a.png; widget 3 is not due, as its 7200 interval started just now, and keeps
		// b.png.
		assertEquals(c.getPath(), sp.getString("1_photo_source", ""));
		assertEquals(a.getPath(), sp.getString("2_photo_source", ""));
		assertEquals(b.getPath(), sp.getString("3_photo_source", ""));
		assertEquals(VISIBLE, shown(1, R.id.photo_medium_frame));
		// Widgets 3 and 4 were not redrawn, so they still show the placeholder from creation.
		assertEquals(VISIBLE, shown(3, R.id.widget_placeholder));
		assertEquals(VISIBLE, shown(4, R.id.widget_placeholder));
	}

	@Test
	public void prefUpdateRedrawsThatWidgetOnlyAndReschedulesForShortestInterval() throws Exception {
		File p = png(tmp.getRoot(), "a.png", 4, 4);
		int one = widget(NiceSimplePhotoWidgetProvider.class), two = widget(NiceSimplePhotoWidgetTwoTimesTwoProvider.class);
		set(one, "photo_source", p, "is_show_all_photos_in_the_directory", true, "photo_rotation_interval", "45");
		set(two, "photo_source", p, "is_show_all_photos_in_the_directory", true, "photo_rotation_interval", "30");
		set(widget(NiceSimplePhotoWidgetSixTimesSixProvider.class), "photo_rotation_interval", "10");
		// Only widget two is named in the broadcast, so only it should be redrawn.
		new NiceSimplePhotoWidgetTwoTimesTwoProvider().onReceive(app, intent(ACTION + "PREF_UPDATE", two));
		assertEquals(GONE, shown(two, R.id.widget_placeholder));
		assertEquals(VISIBLE, shown(one, R.id.widget_placeholder));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Of the show-all widgets, 30 is shorter than 45, giving 30000 ms; the six-by-six widget's
		// "10" does not count here, as that widget does not have show-all on.
		assertEquals(30000, alarms.getNextScheduledAlarm().interval);
	}

	@Test
	public void doubleTapModeOpensConfigurationOnlyOnSecondTap() {
		// Ids 1 and 2 are the two widgets created next, so both need a double tap.
		for (int id = 1; id <= 2; id++) set(id, "widget_require_double_click", true);
		for (int id : new int[] { widget(NiceSimplePhotoWidgetProvider.class), widget(NiceSimplePhotoWidgetTwoTimesTwoProvider.class) }) {
			view(id, R.id.widget_block).performClick();
			ShadowLooper.idleMainLooper();
			// The first tap only records the time and opens nothing.
			assertNull(shadowOf(app).getNextStartedActivity());
			view(id, R.id.widget_block).performClick();
			ShadowLooper.idleMainLooper();
			Intent open = shadowOf(app).getNextStartedActivity();
			assertEquals(NiceSimplePhotoWidgetConfigurationActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(id, open.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		}
		// Widget 3 has no double-tap setting, so one tap opens its configuration.
		view(widget(NiceSimplePhotoWidgetProvider.class), R.id.widget_block).performClick();
		assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void tapsMoreThan500msApartOpenNothingAndAThirdTapStartsANewPair() {
		Intent click = intent(ACTION + "CLICK", 1);
		set(1, "last_widget_click", System.currentTimeMillis() - 600);
		provider.onReceive(app, click);
		assertNull(shadowOf(app).getNextStartedActivity());
		provider.onReceive(app, click);
		assertNotNull(shadowOf(app).getNextStartedActivity());
		provider.onReceive(app, click);
		// The pair was used up by the second tap, so the third starts a new one.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void removingDeletesFilesAndOnlyTheLastWidgetOfAnySizeCancelsAlarm() throws Exception {
		set(1, "photo_source", png(tmp.getRoot(), "a.png", 4, 4));
		// Creating widget 1 draws it with the stored photo, which writes 1_photo.png and
		// 1_background.png into the files directory.
		int id = widget(NiceSimplePhotoWidgetProvider.class), other = widget(NiceSimplePhotoWidgetTwoTimesTwoProvider.class);
		File photo = new File(app.getFilesDir(), "1_photo.png"), background = new File(app.getFilesDir(), "1_background.png");
		assertTrue(photo.exists() && background.exists());
		provider.onReceive(app, intent(AppWidgetManager.ACTION_APPWIDGET_DELETED, id));
		assertFalse(photo.exists() || background.exists());
		// The two-by-two widget remains, so its alarm is kept.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Binding an id to no provider takes it off the host's list, as removing it from the home screen does.
		widgets.bindAppWidgetId(id, null);
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		// A disable broadcast while another widget is still listed keeps the alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		widgets.bindAppWidgetId(other, null);
		// Once no widget of any size remains, a disable broadcast from either provider cancels the
		// alarm.
		new NiceSimplePhotoWidgetTwoTimesTwoProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
