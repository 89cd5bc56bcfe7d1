/*
 * Runs the crop flow from start to finish. The configuration screen's edit button starts CropImage
 * for a result; the crop screen rotates and drags the selection, and save writes widget 7's crop
 * settings to the default preferences. The result is then handed back to the configuration screen,
 * which must broadcast a widget update and show the rotated, cropped photo. Later rounds check
 * that cancel writes nothing and that saving with no changes keeps the stored values. A missing
 * photo must close the crop screen with a toast.
 */
package com.renvetor.nicesimplephotowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvetor.common.cropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The application's default preferences, which both screens and the assertions share.
	 */
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Opens the crop screen through widget 7's configuration screen and its edit button. */
	ActivityController<CropImage> openCrop(ActivityController<NiceSimplePhotoWidgetConfigurationActivity> config) {
		config.setup().get().findViewById(R.id.edit_image_button).performClick();
		// Taken from the record of the result-expecting start, so CropImage gets the extras the
		// edit button put on the intent.
		Intent crop = shadowOf(config.get()).getNextStartedActivityForResult().intent;
		// The configuration screen is paused as it would be behind the crop screen, and
		// config.resume brings it back later.
		config.pause();
		return Robolectric.buildActivity(CropImage.class, crop).setup();
	}

	ActivityController<NiceSimplePhotoWidgetConfigurationActivity> config() {
		return Robolectric.buildActivity(NiceSimplePhotoWidgetConfigurationActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
	}

	void drag(View v, float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// DOWN at the first pair, UP at the last, MOVE between them. The event time is the
			// array index.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
		}
	}

	@Test
	public void editImageRotatesAndCropsWidgetPhoto() throws Exception {
		// 40x20: red left half, blue right half.
		Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.BLUE);
		// Clipping to the left 20 pixels limits the red fill to that half.
		c.clipRect(0, 0, 20, 20);
		c.drawColor(Color.RED);
		File f = tmp.newFile("p.png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		sp.edit().putString("7_photo_source", f.getPath()).commit();

		ActivityController<NiceSimplePhotoWidgetConfigurationActivity> config = config();
		CropImage crop = openCrop(config).get();
		crop.findViewById(R.id.crop_image_rotate).performClick();
		// Lets the rotation and the relayout finish before the view size is read.
		shadowOf(Looper.getMainLooper()).idle();
		View v = crop.findViewById(R.id.crop_image_view);
		// After a 90 degree turn the 40 by 20 image is shown taller than it is wide.
		assertTrue(v.getHeight() > v.getWidth());
		// The top-left corner goes to the middle.
		drag(v, 0, 0, v.getWidth() / 4f, v.getHeight() / 4f, v.getWidth() / 2f, v.getHeight() / 2f);
		crop.findViewById(R.id.crop_image_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
		// Records which file the stored crop belongs to.
		assertEquals(f.getPath(), sp.getString("7_cropimage_photo_source", ""));
		assertSaved();
		// Feeds the crop's RESULT_OK back by hand, using the next started intent recorded on the
		// configuration screen.
		shadowOf(config.get()).receiveResult(shadowOf(config.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
		config.resume();
		// The first broadcast on the application must be the preference update for widget 7.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.renvetor.nicesimplephotowidget.action.WIDGET_PREF_UPDATE", update.getAction());
		assertEquals(7, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Rotated to 20x40 with red on top; the bottom-right quarter is blue.
		Bitmap shown = ((BitmapDrawable) ((ImageView) config.get().findViewById(R.id.photo_medium_frame)).getDrawable()).getBitmap();
		// 10 by 20 is half of each side of 20 by 40, and pixel 5,10 is the middle of the crop.
		assertEquals(10, shown.getWidth());
		assertEquals(20, shown.getHeight());
		assertEquals(Color.BLUE, shown.getPixel(5, 10));

		// Cancel writes nothing; reopening and saving keeps the stored rotation and crop.
		crop = openCrop(config()).get();
		crop.findViewById(R.id.crop_image_rotate).performClick();
		// The rotation done here must not reach the preferences.
		crop.findViewById(R.id.crop_image_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
		assertSaved();
		crop = openCrop(config()).get();
		// Saving with no changes writes the same rotation and rectangle back.
		crop.findViewById(R.id.crop_image_save).performClick();
		assertSaved();
	}

	/**
	 * The values are fractions of the image, so 0.5 to 1 in both directions is the bottom-right
	 * quarter. The rotation is 90 degrees.
	 */
	void assertSaved() {
		assertEquals(90, sp.getInt("7_cropimage_totalRotation", 0));
		assertEquals(0.5f, sp.getFloat("7_cropimage_left", 0), 0);
		assertEquals(0.5f, sp.getFloat("7_cropimage_top", 0), 0);
		assertEquals(1f, sp.getFloat("7_cropimage_right", 0), 0);
		assertEquals(1f, sp.getFloat("7_cropimage_bottom", 0), 0);
	}

	@Test
	public void missingPhotoClosesWithToast() {
		// No photo is stored for widget 7 in this test, so the crop screen must finish at once.
		CropImage crop = openCrop(config()).get();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertEquals(crop.getString(R.string.toast_photo_cannot_be_loaded), ShadowToast.getTextOfLatestToast());
	}
}
