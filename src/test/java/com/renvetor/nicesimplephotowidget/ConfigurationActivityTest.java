/*
 * Drives NiceSimplePhotoWidgetConfigurationActivity for widget 7. Preferences are written with set
 * and images made with png, both imported from WidgetProviderTest. open rebuilds the screen from
 * an intent like the widget tap's, so a test can change preferences or files and then reopen. The
 * tests cover the framed preview and its placeholder, previous and next switching with its
 * broadcast and toasts, the settings button, long-press zoom and pan with and without multi-touch,
 * and opening the photo in a chosen viewer.
 */
package com.renvetor.nicesimplephotowidget;

import static com.renvetor.nicesimplephotowidget.WidgetProviderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renvetor.common.view.ZoomPanImageView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Replaced by each open call, so the helpers always read the latest screen.
	 */
	Activity a;

	/** Opens the screen as the widget's tap does, for widget 7. */
	void open() {
		a = Robolectric.buildActivity(NiceSimplePhotoWidgetConfigurationActivity.class, new Intent(RuntimeEnvironment.getApplication(), NiceSimplePhotoWidgetConfigurationActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
	}

	int shown(int id) {
		return a.findViewById(id).getVisibility();
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	String photo() {
		// Reads widget 7's stored photo path, or an empty string when none is set.
		return PreferenceManager.getDefaultSharedPreferences(a).getString("7_photo_source", "");
	}

	@Test
	public void previewShowsFramedCroppedPhotoOrPlaceholderWhenFileIsGone() throws Exception {
		File p = png(tmp.getRoot(), "a.png", 40, 20);
		set(7, "photo_source", p, "photo_frame_size", "large", "cropimage_photo_source", p, "cropimage_totalRotation", 90, "cropimage_right", 0.5f, "cropimage_bottom", 1f);
		open();
		// Adding the two visibilities works because VISIBLE is 0: the sum is 0 only when both
		// views are visible.
		assertEquals(VISIBLE, shown(R.id.photo_large_frame) + shown(R.id.background_fill_image));
		assertEquals(GONE, shown(R.id.configuration_placeholder));
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.photo_large_frame)).getDrawable();
		assertTrue(d.getBitmap().getWidth() == 10 && d.getBitmap().getHeight() == 40);
		// After the file is deleted, reopening must replace the framed preview with the
		// placeholder.
		p.delete();
		open();
		assertEquals(VISIBLE, shown(R.id.configuration_placeholder));
		assertEquals(GONE, shown(R.id.photo_large_frame));
	}

	@Test
	public void prevAndNextSwitchPhotoAndTellWidgetOrToastWhenNoOtherPhoto() throws Exception {
		// b and c share a folder, so next from b reaches c and previous goes back to b. d sits
		// alone in a new folder.
		File b = png(tmp.getRoot(), "b.png", 4, 4), c = png(tmp.getRoot(), "c.png", 4, 4), only = png(tmp.newFolder(), "d.png", 4, 4);
		set(7, "photo_source", b);
		open();
		click(R.id.next_button);
		assertEquals(c.getPath(), photo());
		// The first broadcast must be the update for widget 7 that the switch sends.
		Intent sent = shadowOf(a).getBroadcastIntents().get(0);
		assertEquals(ACTION + "PREF_UPDATE", sent.getAction());
		assertEquals(7, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		click(R.id.prev_button);
		assertEquals(b.getPath(), photo());
		set(7, "photo_source", only);
		click(R.id.next_button);
		assertEquals(a.getString(R.string.toast_no_other_photo_in_the_same_directory), ShadowToast.getTextOfLatestToast());
		set(7, "is_show_all_photos_in_the_directory", true);
		click(R.id.prev_button);
		assertEquals(a.getString(R.string.toast_cannot_switch_photo_please_pick_another_directory), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsButtonOpensPreferencesForTheSameWidget() {
		open();
		click(R.id.preference_button);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(NiceSimplePhotoWidgetPreferenceActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(7, i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	/**
	 * Each x,y pair becomes one pointer's coordinates. The ids array always has two entries, and
	 * obtain reads only as many as the pointer count.
	 */
	void touch(int action, float... xy) {
		PointerCoords[] pc = new PointerCoords[xy.length / 2];
		for (int i = 0; i < pc.length; i++) {
			pc[i] = new PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		a.findViewById(R.id.zoom_pan_photo).dispatchTouchEvent(obtain(0, 0, action, pc.length, new int[] { 0, 1 }, pc, 0, 1, 1, 0, 0, 0, 0));
	}

	float m(int i) {
		float[] v = new float[9];
		((ImageView) a.findViewById(R.id.zoom_pan_photo)).getImageMatrix().getValues(v);
		// i is a Matrix index constant, such as MSCALE_X or MTRANS_X, into the nine values.
		return v[i];
	}

	@Test
	public void longPressZoomsWithPinchAndButtonsDragPansAndBackLeaves() throws Exception {
		set(7, "photo_source", png(tmp.getRoot(), "a.png", 40, 20));
		open();
		ZoomPanImageView z = (ZoomPanImageView) a.findViewById(R.id.zoom_pan_photo);
		// A long press on the photo enters zoom mode. Idling lets the switch finish before the
		// visibilities are read.
		a.findViewById(R.id.photo_block).performLongClick();
		ShadowLooper.idleMainLooper();
		assertEquals(VISIBLE, shown(R.id.zoom_pan_photo) + shown(R.id.zoom_pan_instructions));
		assertEquals(GONE, shown(R.id.photo_block));
		// The photo starts fitted to the view. For 40 by 20 in a 400 by 400 view the scale is
		// min(10, 20) = 10.
		float fit = Math.min(z.getWidth() / 40f, z.getHeight() / 20f);
		assertEquals(fit, m(Matrix.MSCALE_X), 0.01);
		touch(ACTION_DOWN, 100, 100);
		// 1 << 8 puts pointer index 1 into the action, so the second finger lands 100 pixels right
		// of the first.
		touch(ACTION_POINTER_DOWN | 1 << 8, 100, 100, 200, 100);
		// Spreading the fingers from 100 to 200 pixels apart doubles the scale.
		touch(ACTION_MOVE, 100, 100, 300, 100);
		assertEquals(2 * fit, m(Matrix.MSCALE_X), 0.01);
		// After the second finger lifts, moving the remaining finger 30 pixels right must shift
		// the translation by exactly 30.
		touch(ACTION_POINTER_UP | 1 << 8, 100, 100, 300, 100);
		float x = m(Matrix.MTRANS_X);
		touch(ACTION_MOVE, 130, 100);
		assertEquals(x + 30, m(Matrix.MTRANS_X), 0.01);
		// In zoom mode, back returns to the normal preview instead of leaving the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(VISIBLE, shown(R.id.photo_block));
		assertEquals(GONE, shown(R.id.zoom_pan_photo));
		Object multiTouch = ZoomPanImageView.multiTouchSupport;
		// Cleared only around the long press, so the activity takes its path for no multi-touch.
		// It is restored before anything else runs because the field is static.
		ZoomPanImageView.multiTouchSupport = null;
		a.findViewById(R.id.photo_block).performLongClick();
		ZoomPanImageView.multiTouchSupport = multiTouch;
		ShadowLooper.idleMainLooper();
		assertEquals(GONE, shown(R.id.zoom_pan_instructions));
		assertEquals(VISIBLE, shown(R.id.zoom_buttons_layout));
		click(R.id.zoom_in_button);
		// Zoom in scales by 1.25, and zoom out brings the scale back to the fitted value.
		assertEquals(1.25f * fit, m(Matrix.MSCALE_X), 0.01);
		click(R.id.zoom_out_button);
		assertEquals(fit, m(Matrix.MSCALE_X), 0.01);
	}

	@Test
	public void tapOpensPhotoInChosenViewerOrAsksForOne() throws Exception {
		File p = png(tmp.getRoot(), "a.png", 4, 4);
		set(7, "photo_source", p);
		open();
		click(R.id.photo_block);
		// With no viewer chosen, a tap only shows a toast.
		assertEquals(a.getString(R.string.toast_choose_a_photo_viewer_first), ShadowToast.getTextOfLatestToast());
		// The viewer setting holds the package and the activity separated by " ; ". Its key has no
		// widget prefix.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("photo_selection_photo_viewer", "org.viewer ; org.viewer.Show").commit();
		click(R.id.photo_block);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("org.viewer.Show", i.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The viewer is started with ACTION_VIEW and the photo's file URI.
		assertEquals(Uri.fromFile(p), i.getData());
	}
}
