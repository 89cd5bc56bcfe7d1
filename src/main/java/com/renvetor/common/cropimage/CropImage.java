/*
 * Activity that loads the photo whose path is stored under the caller's prefix, downsamples it,
 * restores a saved rotation and crop for that same photo, and shows it in a CropImageView. Rotate
 * turns the photo and the rectangle together. Save writes the source path, rotation and rectangle
 * under the prefix and returns RESULT_OK; Cancel finishes without a result. The view's crop RectF
 * is read and written directly, and photo stays unrotated.
 */
package com.renvetor.common.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvetor.nicesimplephotowidget.R;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Crop screen: rotates the widget's photo and crops it, saving both under the caller's prefix.
 */
public class CropImage extends Activity implements View.OnClickListener {
	SharedPreferences preferences;
	String prefsPrefix;
	String photoLocation;
	/**
	 * The photo as decoded, before rotation.
	 */
	Bitmap photo;
	/**
	 * Degrees applied to photo before display; each rotate adds 90 modulo 360.
	 */
	int totalRotation;
	CropImageView cropView;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefsPrefix = getIntent().getStringExtra("prefs_prefix");
		photoLocation = preferences.getString(prefsPrefix + "photo_source", "");

		// The same pixel budget as the widget and the preview: half the screen's pixels.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		BitmapFactory.Options o = new BitmapFactory.Options();
		try {
			// This first decode reads only the size, into outWidth and outHeight.
			o.inJustDecodeBounds = true;
			decode(o);
			o.inSampleSize = 1;
			// The sample size grows until the decoded pixel count is under the budget. A 4000x3000
			// photo on a 1080x1920 screen (budget 1,036,800) stops at 4, giving 750,000 pixels.
			while (o.outWidth * o.outHeight / (o.inSampleSize * o.inSampleSize) >= display.getWidth() * display.getHeight() / 2) {
				o.inSampleSize++;
			}
			o.inJustDecodeBounds = false;
			photo = decode(o);
		} catch (IOException e) {
		}
		if (photo == null) {
			// Finishing without a result returns RESULT_CANCELED.
			Toast.makeText(this, getString(R.string.toast_photo_cannot_be_loaded), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		setContentView(R.layout.crop_image);
		cropView = (CropImageView) findViewById(R.id.crop_image_view);
		// A stored crop is used only if it belongs to this photo and is a real rectangle.
		if (photoLocation.equals(preferences.getString(prefsPrefix + "cropimage_photo_source", ""))) {
			// Rotation is restored only with a matching source; another photo starts unrotated
			// with the full rectangle.
			totalRotation = preferences.getInt(prefsPrefix + "cropimage_totalRotation", 0);
			float left = preferences.getFloat(prefsPrefix + "cropimage_left", 0);
			float top = preferences.getFloat(prefsPrefix + "cropimage_top", 0);
			float right = preferences.getFloat(prefsPrefix + "cropimage_right", 0);
			float bottom = preferences.getFloat(prefsPrefix + "cropimage_bottom", 0);
			if (right > left && bottom > top) {
				cropView.crop.set(left, top, right, bottom);
			}
		}
		// Must run before the view is first measured, since CropImageView sizes itself from its
		// bitmap.
		showRotatedPhoto();
		findViewById(R.id.crop_image_rotate).setOnClickListener(this);
		findViewById(R.id.crop_image_save).setOnClickListener(this);
		findViewById(R.id.crop_image_cancel).setOnClickListener(this);
	}

	private Bitmap decode(BitmapFactory.Options o) throws IOException {
		FileInputStream fis = new FileInputStream(photoLocation);
		Bitmap b = BitmapFactory.decodeStream(fis, null, o);
		fis.close();
		return b;
	}

	private void showRotatedPhoto() {
		Matrix matrix = new Matrix();
		matrix.postRotate(totalRotation);
		// Built from the unrotated photo with the total angle, so each turn makes a fresh copy.
		// requestLayout follows because 90 and 270 degrees swap width and height.
		cropView.bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
		cropView.requestLayout();
		cropView.invalidate();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.crop_image_rotate) {
			// Turns the photo and the rectangle with it by 90 degrees clockwise.
			totalRotation = (totalRotation + 90) % 360;
			// Each point (x, y) moves to (1 - y, x): a crop of left 0.1, top 0.2, right 0.5,
			// bottom 0.6 becomes 0.4, 0.1, 0.8, 0.5.
			cropView.crop.set(1 - cropView.crop.bottom, cropView.crop.left, 1 - cropView.crop.top, cropView.crop.right);
			showRotatedPhoto();
		} else if (id == R.id.crop_image_save) {
			// Edges are fractions of the rotated photo, as the widget and the preview read them.
			preferences.edit().putString(prefsPrefix + "cropimage_photo_source", photoLocation)
					.putInt(prefsPrefix + "cropimage_totalRotation", totalRotation)
					.putFloat(prefsPrefix + "cropimage_left", cropView.crop.left)
					.putFloat(prefsPrefix + "cropimage_top", cropView.crop.top)
					.putFloat(prefsPrefix + "cropimage_right", cropView.crop.right)
					.putFloat(prefsPrefix + "cropimage_bottom", cropView.crop.bottom).commit();
			setResult(RESULT_OK);
			finish();
		} else {
			// Any other clicked view, the cancel button, finishes with RESULT_CANCELED and leaves
			// the stored crop unchanged.
			finish();
		}
	}
}
