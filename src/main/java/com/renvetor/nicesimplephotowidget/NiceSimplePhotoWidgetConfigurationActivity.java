/*
 * Shows a live preview of one home-screen photo widget and hosts its settings controls, keeping
 * every per-widget value in the default shared preferences under a key prefix made of the widget
 * id plus an underscore. refreshPhoto loads the chosen file at a reduced size, applies the
 * rotation and crop that the crop screen stored for that same file, shows it in the frame view
 * matching the frame size setting, and paints a tinted background of the photo's size. Click
 * listeners built with this activity are attached in onCreate. Edits that should reach the widget
 * end in a broadcast carrying the widget id. A preference listener, active only between onResume
 * and onPause, redraws the preview when this widget's photo source changes.
 */
package com.renvetor.nicesimplephotowidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvetor.common.cropimage.CropImage;
import com.renvetor.common.view.ZoomPanImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class NiceSimplePhotoWidgetConfigurationActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private final String className = getClass().getName();

	/**
	 * Set in onCreate before any refresh; every method that reads settings goes through this
	 * instance.
	 */
	SharedPreferences preferences;
	/**
	 * Decimal string form of the widget id, parsed back to an int by sendWidgetUpdate.
	 */
	String widgetId;
	/**
	 * Prefix for every per-widget key, for example "12_photo_source" for widget id 12.
	 */
	String prefsPrefix;

	Messenger messenger;
	ServiceConnection serviceConnection;
	
	/**
	 * Matched in onActivityResult so that only a result from the crop screen triggers a widget
	 * update.
	 */
	private final int cropRequestCode = 300001;
	/**
	 * True while the zoom-pan view replaces the preview; read by the back key handler and the
	 * preference listener.
	 */
	boolean zoomed = false;

	boolean donationChecked = false;
	boolean isResumed = false;
	
	boolean isLaunched = false;
	
	int counter = 0;
	
	/**
	 * Decodes the file twice: first only its bounds, then the pixels with a sample size chosen so
	 * the result has fewer pixels than numPixelTarget. Returns null if the file cannot be opened
	 * or memory runs out.
	 */
	@SuppressWarnings("deprecation")
	private static Bitmap loadScaledBitmap(Context context, File photo, int numPixelTarget)
	{
		// A target of 0 means half the pixels of the default display.
		if (numPixelTarget == 0)
		{
			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();
			final int width = display.getWidth();
			final int height = display.getHeight();
			numPixelTarget = height * width / 2; 
		}
		
		Bitmap scaledBitmap = null;
		try
		{
			BitmapFactory.Options dbo = new BitmapFactory.Options();
			// Bounds-only decode fills outWidth and outHeight without allocating pixel memory.
			dbo.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(photo);
			BitmapFactory.decodeStream(fis, null, dbo);
			fis.close();
	
			int scaleFactor = 1;
			int numPixel = dbo.outWidth * dbo.outHeight;
			// Picks the smallest integer step below the target, e.g. a 4000x3000 photo (12,000,000
			// pixels) with an 800x480 screen (target 192,000): step 7 gives 244,897, which is too
			// many, step 8 gives 187,500 and the loop stops.
			while (numPixel / (scaleFactor * scaleFactor) >= numPixelTarget)
			{
				scaleFactor++;
			}
	
			BitmapFactory.Options bo = new BitmapFactory.Options();
			bo.inSampleSize = scaleFactor;
			// A deprecated option, which is why the method suppresses deprecation warnings.
			bo.inPurgeable = true;
			// The first stream was consumed by the bounds pass, so a fresh stream is opened for
			// the real decode.
			fis = new FileInputStream(photo);
			try
			{
				scaledBitmap = BitmapFactory.decodeStream(fis, null, bo);
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				// The caller sees null and keeps whatever it already shows.
				Toast.makeText(context, context.getString(R.string.toast_out_of_memory), Toast.LENGTH_LONG).show();
				scaledBitmap = null;
			}
			fis.close();
		}
		catch (IOException e)
		{
		}
		
		// Still null when the file could not be read.
		return scaledBitmap;
	}
	
	/**
	 * Rotates a bitmap. If there is not enough memory, the original bitmap is returned.
	 */
	private Bitmap rotateBitmap(Bitmap original, int rotation)
	{
		Bitmap rotatedBitmap = original;
		if (original == null)
		{
			rotatedBitmap = null;
		}
		else
		{
			Matrix matrix = new Matrix();
			// Rotation is in degrees; createBitmap with filtering on smooths the rotated pixels
			// and yields a new bitmap sized to the rotated bounds.
			matrix.postRotate(rotation);
			try
			{
				rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				// rotatedBitmap still holds the original here, so the unrotated photo is returned.
				Toast.makeText(this, getString(R.string.toast_out_of_memory), Toast.LENGTH_LONG).show();
			}
		}
		return rotatedBitmap;
	}
	
	/**
	 * Crops a bitmap. If there is not enough memory, the original bitmap is returned.
	 */
	private Bitmap cropBitmap(Bitmap original, int left, int top, int right, int bottom)
	{
		Bitmap croppedBitmap = original;
		if (original == null)
		{
			croppedBitmap = null;
		}
		else
		{
			// Right and bottom are exclusive, e.g. left 80 and right 480 give a width of 400.
			// Callers must keep the rectangle inside the bitmap, because createBitmap rejects
			// out-of-range areas.
			int targetWidth = right - left;
			int targetHeight = bottom - top;
			try
			{
				croppedBitmap = Bitmap.createBitmap(original, left, top, targetWidth, targetHeight);
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.toast_out_of_memory), Toast.LENGTH_LONG).show();
			}
		}
		return croppedBitmap;
	}
	
	private void saveLastWidgetId(int widgetId)
	{
		// The key carries no widget prefix, so one value is shared by all widgets; commit writes
		// synchronously.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("last_widget_id", widgetId);
		editor.commit();
	}

	private void showDonationBlock(String intentUrl)
	{
		TextView tv = (TextView) findViewById(R.id.donation_text);
		tv.setTextColor(0xFFFF0000); /* Red */
		tv.setText(getString(R.string.license_error_donation_text));
		findViewById(R.id.donation_text_block).setVisibility(View.VISIBLE);
		findViewById(R.id.smaller_donation_text_block).setVisibility(View.VISIBLE);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.donation_text_block);
		// Replaces the click listener set in onCreate with one that reports the license error.
		LicenseErrorListener listener = new LicenseErrorListener(this, intentUrl);
		layout.setOnClickListener(listener);
	}
	
	void startCropImage()
	{
		Intent intent = new Intent(this, CropImage.class);
		// Passes the prefix so the crop screen reads and writes this widget's keys, which
		// refreshPhoto later uses.
		intent.putExtra("prefs_prefix", prefsPrefix);
		startActivityForResult(intent, cropRequestCode);
	}
	
	/**
	 * isLocationChanged only forces the placeholder text hidden at the end; the photo is reloaded
	 * either way.
	 */
	private void refreshPhoto(boolean isLocationChanged)
	{
		boolean isEnableSemiTransparentWidget = preferences.getBoolean(prefsPrefix + "is_enable_semi_transparent_photo_mode", false);
		String photoFrameSize = preferences.getString(prefsPrefix + "photo_frame_size", "medium");
		int resId;

		resId = R.id.photo_no_frame;
		// All frame variants are hidden first so that exactly one, chosen below, can be shown.
		findViewById(R.id.photo_minimal_frame).setVisibility(View.GONE);
		findViewById(R.id.photo_tiny_frame).setVisibility(View.GONE);
		findViewById(R.id.photo_small_frame).setVisibility(View.GONE);
		findViewById(R.id.photo_medium_frame).setVisibility(View.GONE);
		findViewById(R.id.photo_large_frame).setVisibility(View.GONE);
		findViewById(R.id.photo_no_frame).setVisibility(View.GONE);
		// Semi-transparent mode overrides the frame size; an unrecognised size string keeps the
		// no-frame view set above.
		if (isEnableSemiTransparentWidget)
		{
			resId = R.id.photo_no_frame;
		}
		else
		{
			if (photoFrameSize.equals("minimal"))
			{
				resId = R.id.photo_minimal_frame;
			}
			else if (photoFrameSize.equals("tiny"))
			{
				resId = R.id.photo_tiny_frame;
			}
			else if (photoFrameSize.equals("small"))
			{
				resId = R.id.photo_small_frame;
			}
			else if (photoFrameSize.equals("medium"))
			{
				resId = R.id.photo_medium_frame;
			}
			else if (photoFrameSize.equals("large"))
			{
				resId = R.id.photo_large_frame;
			}
			else if (photoFrameSize.equals("none"))
			{
				resId = R.id.photo_no_frame;
			}
		}

		ImageView iv = (ImageView) findViewById(resId);
		TextView placeholderTextView = (TextView) findViewById(R.id.configuration_placeholder);
		Bitmap b;
		String photoLocation;
		
		b = null;
		// An empty source gives a File that does not exist, so the placeholder is shown instead of
		// a photo.
		photoLocation = preferences.getString(prefsPrefix + "photo_source", "");
		
		File photo = new File(photoLocation);
		if (!photo.exists() || !photo.canRead())
		{
			iv.setVisibility(View.GONE);
			findViewById(R.id.toggle_zooming_instructions).setVisibility(View.GONE);
			placeholderTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			iv.setVisibility(View.VISIBLE);
			findViewById(R.id.toggle_zooming_instructions).setVisibility(View.VISIBLE);
			placeholderTextView.setVisibility(View.GONE);
			try
			{
				/* Load the photo from the sdcard */
				b = loadScaledBitmap(this, photo, 0);
				if (b != null)
				{

					/* Recycle the old bitmap so that garbage collector can clean up */
					Drawable drawable = iv.getDrawable();
					if (drawable != null)
					{
						// The cast assumes the view holds a BitmapDrawable, which is what
						// setImageBitmap installs.
						Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
						if (oldBitmap != null && !oldBitmap.isRecycled())
						{
							oldBitmap.recycle();
						}
					}
					
					
					/* Crop image if necessary */
					int totalRotation;
					String photoLocationFromPreferences = preferences.getString(prefsPrefix + "cropimage_photo_source", "");
					/* If the values loaded from cropimage are for the current photo location,
					 * use them. Otherwise don't use them.
					 */
					if (photoLocation.equals(photoLocationFromPreferences))
					{
						// Rotation comes before cropping because the crop fractions are multiplied
						// by the rotated bitmap's width and height.
						totalRotation = preferences.getInt(prefsPrefix + "cropimage_totalRotation", 0);
						if (totalRotation != 0)
						{
							b = rotateBitmap(b, totalRotation);
						}
						if (b != null)
						{
							int left;
							int right;
							int top;
							int bottom;
							// Stored values are fractions of the size, e.g. width 800 with left
							// 0.1 and right 0.6 gives pixels 80 and 480.
							left = (int) (preferences.getFloat(prefsPrefix + "cropimage_left", 0) * b.getWidth());
							right = (int) (preferences.getFloat(prefsPrefix + "cropimage_right", 0) * b.getWidth());
							top = (int) (preferences.getFloat(prefsPrefix + "cropimage_top", 0) * b.getHeight());
							bottom = (int) (preferences.getFloat(prefsPrefix + "cropimage_bottom", 0) * b.getHeight());
							/* If left, right, top, bottom values are not intitialized,
							 * don't do any cropping.
							 */
							if ((left != 0 || right != 0 || top != 0 || bottom != 0))
							{
								/* If right < left, or bottom < top
								 * it means that there is error in
								 * cropping and we should ignore them.
								 */
								if (right > left && top < bottom)
								{
									// Rejects rectangles outside the bitmap, which cropBitmap
									// would otherwise pass to createBitmap and fail on.
									if (0 <= left && 0 <= top && right <= b.getWidth() && bottom <= b.getHeight())
									{
										b = cropBitmap(b, left, top, right, bottom);
										
									}
								}
							}
						}
					}
					
					// After an out-of-memory rotation or crop the uncropped bitmap is shown, since
					// those helpers return their input.
					if (b != null)
					{
						iv.setImageBitmap(b);
					}
				}
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				// Clears the view so no half-updated image remains after the failure.
				iv.setImageURI(Uri.parse(""));
				Toast.makeText(this, getString(R.string.toast_out_of_memory), Toast.LENGTH_LONG).show();
			}
		}

		if (isLocationChanged)
		{
			// Hides the placeholder even when the new file could not be read.
			placeholderTextView.setVisibility(View.GONE);
		}

		ImageView backgroundImageView = (ImageView) findViewById(R.id.background_fill_image);
		// The tinted fill is shown only for framed photos; semi-transparent mode and frame size
		// none hide it.
		if (isEnableSemiTransparentWidget)
		{
			backgroundImageView.setVisibility(View.GONE);
		}
		else
		{
			if (photoFrameSize.equals("none"))
			{
				backgroundImageView.setVisibility(View.GONE);
			}
			else
			{
				backgroundImageView.setVisibility(View.VISIBLE);
				Bitmap backgroundBitmap = null;
				// The fill is sized to the displayed photo, so nothing is drawn when loading
				// failed.
				if (b != null)
				{
					int background_width = b.getWidth();
					int background_height = b.getHeight();
					int photo_frame_color = preferences.getInt(prefsPrefix + "photo_frame_color", 0xFF64C7DE);
					int photo_frame_opacity = preferences.getInt(prefsPrefix + "photo_frame_opacity", 70);
					/* Opacity is stored as a percentage; convert it to an alpha value from 0 to 255. */
					backgroundBitmap = NiceSimplePhotoWidgetProvider.createSolidBitmap(photo_frame_color, (int) (photo_frame_opacity / 100.0f * 255), 0, background_width, background_height);
					if (backgroundBitmap == null)
					{
						Toast.makeText(this, getString(R.string.toast_out_of_memory), Toast.LENGTH_LONG).show();
					}
				}
				if (backgroundBitmap != null)
				{
					backgroundImageView.setImageBitmap(backgroundBitmap);
				}
			}
		}
	}
	
	/**
	 * Used by onCreate and onResume, where the photo source has not just changed.
	 */
	private void refresh()
	{
		refreshPhoto(false);
	}
	
	private int getLastWidgetId()
	{
		return preferences.getInt("last_widget_id", 929);
	}
	
	/**
	 * Broadcasts the package's preference update action with the id parsed back from widgetId.
	 */
	private void sendWidgetUpdate()
	{
		Intent intent = new Intent("com.renvetor.nicesimplephotowidget.action.WIDGET_PREF_UPDATE");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.parseInt(widgetId));
		sendBroadcast(intent);
	}
	
	/**
	 * Swaps the framed preview for a full-screen zoom-pan view and back. When zoomed the photo is
	 * reloaded at half-screen size without the stored rotation or crop; when unzoomed the zoom
	 * view's bitmap is released.
	 */
	final void toggleZoom()
	{
		zoomed = !zoomed;
		final ZoomPanImageView zoomPanImageView = (ZoomPanImageView) findViewById(R.id.zoom_pan_photo);
		final RelativeLayout photoBlockView = (RelativeLayout) findViewById(R.id.photo_block);
		final LinearLayout buttonsView = (LinearLayout) findViewById(R.id.buttons_layout);
		if (zoomed)
		{
			findViewById(R.id.background_fill_image).setVisibility(View.GONE);
			photoBlockView.setVisibility(View.GONE);
			buttonsView.setVisibility(View.GONE);
			zoomPanImageView.setVisibility(View.VISIBLE);
			// Pinch instructions appear only with multi-touch support; without it the zoom buttons
			// are shown instead.
			if (ZoomPanImageView.multiTouchSupport != null)
			{
				findViewById(R.id.zoom_pan_instructions).setVisibility(View.VISIBLE);
			}
			findViewById(R.id.toggle_zooming_instructions).setVisibility(View.GONE);
			if (ZoomPanImageView.multiTouchSupport == null)
			{
				findViewById(R.id.zoom_buttons_layout).setVisibility(View.VISIBLE);
			}
			
			String photoLocation = preferences.getString(prefsPrefix + "photo_source", "");
			File photo = new File(photoLocation);
			if (photo.exists())
			{
				try
				{
					/* Load the photo from the sdcard */
					Bitmap b = loadScaledBitmap(this, photo, 0);
					zoomPanImageView.setPhotoBitmap(b, true);
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.toast_out_of_memory), Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{
			findViewById(R.id.background_fill_image).setVisibility(View.VISIBLE);
			photoBlockView.setVisibility(View.VISIBLE);
			buttonsView.setVisibility(View.VISIBLE);
			zoomPanImageView.setVisibility(View.GONE);
			// Drops the zoom view's bitmap reference while the view is hidden.
			zoomPanImageView
					.setImageBitmap(null);
			findViewById(R.id.zoom_pan_instructions).setVisibility(View.GONE);
			findViewById(R.id.toggle_zooming_instructions).setVisibility(
					View.VISIBLE);
			findViewById(R.id.zoom_buttons_layout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the photo in the viewer chosen in settings, which is stored as package and class
	 * joined by " ; ". A local className shadows the field here.
	 */
	final void openInPhotoViewer()
	{
		ComponentName componentName;
		
		String packageName;
		String className;
		try
		{
			/* Get photo viewer package name and class name */
			String photoViewer = preferences.getString("photo_selection_photo_viewer", "");
			// With no separator indexOf returns -1 and substring throws, so an empty or malformed
			// setting ends in the toast below.
			packageName = photoViewer.substring(0, photoViewer.indexOf(" ; "));
			className = photoViewer.substring(photoViewer.indexOf(" ; ") + " ; ".length());
		}
		catch (Exception e)
		{
			Toast.makeText(this, getString(R.string.toast_choose_a_photo_viewer_first), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return;
		}
		
		try
		{
			// Any failure to start the viewer, such as an uninstalled package, is caught and
			// reported with a toast.
			componentName = new ComponentName(packageName, className);

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			String photoLocation = preferences.getString(prefsPrefix + "photo_source", "");
			intent.setDataAndType(Uri.fromFile(new File(photoLocation)), "image/*");
			intent.setComponent(componentName);
			
			startActivity(intent);
		}
		catch (Exception e)
		{
			Toast.makeText(this, getString(R.string.toast_photo_viewer_error), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network yields null, treated as offline.
		if (activeNetworkInfo == null)
		{
			return false;
		}
		return activeNetworkInfo.isConnected();
	}

	public void switchPhoto(boolean next)
	{
		// Only a successful advance is broadcast; otherwise the toast wording depends on whether
		// all photos in the directory are shown.
		if (NiceSimplePhotoWidgetProvider.advancePhoto(preferences, prefsPrefix, next, false))
		{
			sendWidgetUpdate();
		}
		else
		{
			if (preferences.getBoolean(prefsPrefix + "is_show_all_photos_in_the_directory", false))
			{
				Toast.makeText(this, getString(R.string.toast_cannot_switch_photo_please_pick_another_directory),
						Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, getString(R.string.toast_no_other_photo_in_the_same_directory),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed crop leaves the widget unchanged.
		if (requestCode == cropRequestCode && resultCode == Activity.RESULT_OK) {
			sendWidgetUpdate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout and preferences must exist before listeners are attached and the first
		// refresh reads settings.
		setContentView(R.layout.nice_simple_photo_widget_configuration);
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Without the extra the id is INVALID_APPWIDGET_ID (0), so settings are read under the
		// prefix "0_".
		widgetId = String.valueOf(getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
		
		prefsPrefix = widgetId + "_";
		
		Button button = (Button) findViewById(R.id.preference_button);
		button.setOnClickListener(new ConfigurationLaunchListener(this));

		button = (Button) this.findViewById(R.id.edit_image_button);
		button.setOnClickListener(new EditImageButtonListener(this));

		button = (Button) findViewById(R.id.prev_button);
		button.setOnClickListener(new PreviousPhotoClickListener(this));

		button = (Button) findViewById(R.id.next_button);
		button.setOnClickListener(new NextPhotoClickListener(this));

		Intent i = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=com.renvetor.nicesimplewidgetsdonation"));
		PackageManager pm = getPackageManager();
		// Only the number of matching activities is checked, to pick which link form the donation
		// listener receives.
		List<ResolveInfo> marketApps = pm.queryIntentActivities(i, 0);
		String intentUrl;
		// Fall back to the web URL when no market app can handle the intent.
		if (marketApps.size() == 0) {
			intentUrl = "http://market.android.com/details?id=com.renvetor.nicesimplewidgetsdonation";
		} else {
			intentUrl = "market://details?id=com.renvetor.nicesimplewidgetsdonation";
		}
		findViewById(R.id.donation_text_block).setOnClickListener(new DonationLinkListener(this, intentUrl));
		// Starts hidden; showDonationBlock is the only method here that makes it visible.
		findViewById(R.id.donation_text_block).setVisibility(View.GONE);

		findViewById(R.id.photo_block).setOnLongClickListener(new ConfigurationLongClickListener(this));

		findViewById(R.id.photo_block).setOnClickListener(new PhotoViewerClickListener(this));

		final ZoomPanImageView zoomPanImageView = (ZoomPanImageView) findViewById(R.id.zoom_pan_photo);

		findViewById(R.id.zoom_in_button).setOnClickListener(
				new ZoomInClickListener(this, zoomPanImageView));
		findViewById(R.id.zoom_out_button).setOnClickListener(
				new ZoomOutClickListener(this, zoomPanImageView));

		// onResume refreshes again right after this, so the first preview is drawn twice.
		refresh();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK: {
			// While zoomed, back leaves zoom and consumes the key instead of closing the activity.
			if (zoomed)
			{
				toggleZoom();
			}
			else
			{
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		/* Unregister the callback */
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onResume()
	{
		// Since the listener is unregistered while paused, this refresh picks up changes made
		// meanwhile.
		super.onResume();
		
		/* Listen for changes in preferences (such as the photo chosen). */
		preferences.registerOnSharedPreferenceChangeListener(this);

		refresh();
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		// Only this widget's photo source key triggers a redraw; other setting changes show up on
		// the next resume.
		if (key.equals(prefsPrefix + "photo_source"))
		{
			refreshPhoto(true);
			if (zoomed)
			{
				final ZoomPanImageView zoomPanImageView = (ZoomPanImageView) findViewById(R.id.zoom_pan_photo);
				final RelativeLayout photoBlockView = (RelativeLayout) findViewById(R.id.photo_block);
				final LinearLayout buttonsView = (LinearLayout) findViewById(R.id.buttons_layout);
				// refreshPhoto may have made the fill and zoom hint visible again, so the zoomed
				// layout is restored.
				findViewById(R.id.background_fill_image).setVisibility(View.GONE);
				photoBlockView.setVisibility(View.GONE);
				buttonsView.setVisibility(View.GONE);
				findViewById(R.id.toggle_zooming_instructions).setVisibility(View.GONE);
				// The zoom view is given the new photo too.
				File photo = new File(sharedPreferences.getString(prefsPrefix + "photo_source", ""));
				if (photo.exists())
				{
					zoomPanImageView.setPhotoBitmap(loadScaledBitmap(this, photo, 0), true);
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	} 
}
