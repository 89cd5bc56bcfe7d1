/*
 * Keeps home-screen photo widgets up to date: it picks a photo for each widget, scales it down,
 * applies any stored rotation and crop, writes it out as PNG files and builds the widget views.
 * Broadcasts come in through onUpdate and onReceive and lead to updateWidgets, which may call
 * advancePhoto to move through a directory's photos and then decodeScaledPhoto, rotateBitmap and
 * cropBitmap. All per-widget settings sit in the default SharedPreferences under keys that start
 * with "<widgetId>_". One repeating alarm serves the six provider classes listed here;
 * scheduleAlarm sets its period in the static updateIntervalMs, and updateWidgets reads it back.
 */
package com.renvetor.nicesimplephotowidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import org.acra.ACRA;

public class NiceSimplePhotoWidgetProvider extends AppWidgetProvider {
	/**
	 * Alarm period in milliseconds, written by scheduleAlarm and read by updateWidgets as a timing
	 * allowance; it stays at one minute until scheduleAlarm runs in this process.
	 */
	static int updateIntervalMs = 60000; //Update every minute

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// getClass() gives the runtime class, so only the IDs registered for the provider class
		// that got this call are redrawn; shouldUpdatePhoto makes every one of them reload its
		// current photo_source without moving on to another photo.
		updateWidgets(context, getClass().getName(), false, false, true, 0);
		// Rescheduled on every update because the alarm period depends on the settings of all
		// widgets of all sizes.
		scheduleAlarm(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Context savedContext = context;
		// From here on the application context is used, and the context passed in is kept only for
		// the silent error report; processing continues even when one of them is null.
		context = NiceSimplePhotoWidgetApplication.appContext;
		if((context == null) || (savedContext == null)) {
			ACRA.getErrorReporter().handleSilentException(new Exception("WidgetProvider,onReceive,action=" + action + ",context=" + context + "contextBackup=" + savedContext));
		}
		// The deleted broadcast is handled here and not passed to super.onReceive, so onDeleted
		// runs once for it.
		if(action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			// A settings change rebuilds only the widget named in the extra, then reschedules the
			// alarm because its rotation interval may have changed.
			if(action.equals("com.renvetor.nicesimplephotowidget.action.WIDGET_PREF_UPDATE")) {
				int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				updateWidgets(context, getClass().getName(), true, false, false, appWidgetId);
				scheduleAlarm(context);
			} else if(action.equals("com.renvetor.nicesimplephotowidget.action.WIDGET_ALARM_UPDATE")) {
				// An alarm tick checks every widget of this provider for a due photo rotation.
				updateWidgets(context, getClass().getName(), false, true, false, 0);
			} else if(action.equals("com.renvetor.nicesimplephotowidget.action.WIDGET_CLICK")) {
				int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					String prefix = appWidgetId + "_";
					// Double-click detection: the first click stores its time, and a second click
					// within 500 ms opens the configuration screen. Example: clicks at 1000 and
					// 1400 ms are 400 ms apart, so the screen opens and the stored time is reset
					// to 0, so a third click always starts a new pair.
					long lastClickTime = sp.getLong(prefix + "last_widget_click", 0);
					long now = System.currentTimeMillis();
					if(now - lastClickTime <= 500) {
						sp.edit().putLong(prefix + "last_widget_click", 0).commit();
						Intent configurationIntent = new Intent(context, NiceSimplePhotoWidgetConfigurationActivity.class);
						// The flag is needed because the activity is started from a non-activity
						// context.
						configurationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						configurationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						context.startActivity(configurationIntent);
					} else {
						sp.edit().putLong(prefix + "last_widget_click", now).commit();
					}
				}
			}

			if(context != null) {
				// Lets AppWidgetProvider route the standard widget actions (such as update and
				// disabled) to the matching callbacks.
				super.onReceive(context, intent);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Removes the two PNG files that updateWidgets writes for each deleted widget; any
		// exception is swallowed, so super.onDeleted still runs.
		try {
			for(int i = 0; i < appWidgetIds.length; i++) {
				String prefix = appWidgetIds[i] + "_";
				File f1 = new File(context.getFilesDir().getAbsolutePath() + File.separator + prefix + "background.png");
				File f2 = new File(context.getFilesDir().getAbsolutePath() + File.separator + prefix + "photo.png");
				if(f1 != null)
					f1.delete();
				if(f2 != null)
					f2.delete();
			}
		} catch(Exception ex) {
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// One alarm serves every widget size, so it is cancelled only when no widget of any size is
		// left.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		Class[] providers = { NiceSimplePhotoWidgetProvider.class, NiceSimplePhotoWidgetTwoTimesTwoProvider.class, NiceSimplePhotoWidgetTwoTimesFourProvider.class,
				NiceSimplePhotoWidgetFourTimesTwoProvider.class, NiceSimplePhotoWidgetFourTimesFourProvider.class, NiceSimplePhotoWidgetSixTimesSixProvider.class };
		for(int i = 0; i < providers.length; i++) {
			// A non-empty ID list for any provider means a widget still uses the shared alarm, so
			// it is left in place.
			if(appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), providers[i].getName())).length > 0) {
				return;
			}
		}
		cancelAlarm(context);
	}

	/**
	 * Puts alpha (0 to 255) into the top byte and keeps the color's RGB bits. Example: alpha 178
	 * and color 0xFF64C7DE give 0xB264C7DE. Width and height are raised to at least 1, rc greater
	 * than zero draws a filled rounded rectangle with that corner radius, and null comes back when
	 * memory runs out.
	 */
	public static Bitmap createSolidBitmap(int color, int alpha, int rc, int w, int h) {
		int alphaIntColor = ((alpha << 24) + (0x00FFFFFF & color));
		Bitmap result = null;
		try {
			if(w < 1)
				w = 1;
			if(h < 1)
				h = 1;
			if(rc == 0) {
				result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas cnvs = new Canvas(result);
				cnvs.drawColor(alphaIntColor);
			} else {
				result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas cnvs = new Canvas(result);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(alphaIntColor);
				// The bitmap starts fully transparent, so the area outside the rounded corners
				// stays see-through.
				cnvs.drawRoundRect(new RectF(new Rect(0, 0, w - 1, h - 1)), rc, rc, paint);
			}
		} catch(OutOfMemoryError e) {
			e.printStackTrace();
			// SolidBitmap creation failed for some reason.
			result = null;
		}

		return result;
	}

	//Returns the unrotated photo if rotating runs out of memory
	private static Bitmap rotateBitmap(Context context, Bitmap photo, int rotate) {
		Bitmap rotatedPhoto = photo;
		if(photo == null) {
			return null;
		}
		else
		{
			// Rotate
			Matrix matrix = new Matrix();
			// Degrees, turned about the origin; createBitmap fits the output to the rotated
			// bounds, so a 400x300 photo turned by 90 comes back as 300x400, and filtering smooths
			// the result.
			matrix.postRotate(rotate);
			try {
				rotatedPhoto = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
			} catch(OutOfMemoryError ex) {
				ex.printStackTrace();
				Toast.makeText(context, context.getString(R.string.toast_out_of_memory), Toast.LENGTH_LONG).show();
			}
		}
		return rotatedPhoto;
	}

	//Returns the uncropped photo if cropping runs out of memory
	private static Bitmap cropBitmap(Context context, Bitmap photo, int left, int top, int right, int bottom) {
		Bitmap croppedPhoto = photo;
		if(photo == null) {
			return null;
		}
		else
		{
			// Bounds are half-open in pixels; callers in this file pass a rectangle that lies
			// inside the photo, since only running out of memory is caught here.
			int width = right - left;
			int height = bottom - top;
			try {
				croppedPhoto = Bitmap.createBitmap(photo, left, top, width, height);
			} catch(OutOfMemoryError ex) {
				ex.printStackTrace();
				Toast.makeText(context, context.getString(R.string.toast_out_of_memory), Toast.LENGTH_LONG).show();
			}
		}
		return croppedPhoto;
	}

	/**
	 * Decodes in two passes: first only the size, then with a sample size that keeps the pixel
	 * count under pixs; pixs of zero means half the screen's pixels.
	 */
	private static Bitmap decodeScaledPhoto(Context context, File photoFile, int pixs) {
		if(pixs == 0) {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			pixs = width * height / 2;
		}

		Bitmap photo = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without allocating pixels; the
			// stream is used up by this pass, so it is closed and reopened for the real decode.
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(photoFile);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			// Example: a 4000x3000 photo (12,000,000 pixels) with pixs 192,000 stops at scale 8,
			// since 12,000,000 / 64 = 187,500 is the first value below pixs.
			while (o.outWidth * o.outHeight / (scale * scale) >= pixs) {
				scale++;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inPurgeable = true;
			fis = new FileInputStream(photoFile);
			try {
				photo = BitmapFactory.decodeStream(fis, null, o2);
			} catch(OutOfMemoryError ex) {
				ex.printStackTrace();
				photo = null;
				Toast.makeText(context, context.getString(R.string.toast_out_of_memory), Toast.LENGTH_LONG).show();
			}
			fis.close();
		} catch (IOException e) {}

		return photo;
	}

	/**
	 * Sets one repeating alarm for all widget sizes, with a period based on the shortest rotation
	 * interval (in seconds) among widgets that show all photos of a directory.
	 */
	private void scheduleAlarm(Context context) {
		//Check if we have any reason to reschedule the alarm
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NiceSimplePhotoWidgetProvider.class.getName()));
		int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NiceSimplePhotoWidgetTwoTimesTwoProvider.class.getName()));
		int[] appWidgetIds3 = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NiceSimplePhotoWidgetTwoTimesFourProvider.class.getName()));
		int[] appWidgetIds4 = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NiceSimplePhotoWidgetFourTimesTwoProvider.class.getName()));
		int[] appWidgetIds5 = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NiceSimplePhotoWidgetFourTimesFourProvider.class.getName()));
		int[] appWidgetIds6 = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NiceSimplePhotoWidgetSixTimesSixProvider.class.getName()));
		// Concatenates the six ID arrays in order; each copy starts where the previous arrays end.
		int[] appWidgetIds = new int[appWidgetIds1.length + appWidgetIds2.length + appWidgetIds3.length + appWidgetIds4.length + appWidgetIds5.length + appWidgetIds6.length];
		System.arraycopy(appWidgetIds1, 0, appWidgetIds, 0, appWidgetIds1.length);
		System.arraycopy(appWidgetIds2, 0, appWidgetIds, appWidgetIds1.length, appWidgetIds2.length);
		System.arraycopy(appWidgetIds3, 0, appWidgetIds, appWidgetIds1.length + appWidgetIds2.length, appWidgetIds3.length);
		System.arraycopy(appWidgetIds4, 0, appWidgetIds, appWidgetIds1.length + appWidgetIds2.length + appWidgetIds3.length, appWidgetIds4.length);
		System.arraycopy(appWidgetIds5, 0, appWidgetIds, appWidgetIds1.length + appWidgetIds2.length + appWidgetIds3.length + appWidgetIds4.length, appWidgetIds5.length);
		System.arraycopy(appWidgetIds6, 0, appWidgetIds, appWidgetIds1.length + appWidgetIds2.length + appWidgetIds3.length + appWidgetIds4.length + appWidgetIds5.length, appWidgetIds6.length);
		// Load preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Starts at one hour, so with no widget in show-all mode the per-minute branch below is
		// chosen.
		int minInterval = 60 * 60;
		for(int i = 0; i < appWidgetIds.length; i++) {
			if(sp.getBoolean(appWidgetIds[i] + "_is_show_all_photos_in_the_directory", false)) {
				// The interval is stored as a decimal string of seconds.
				int interval = Integer.parseInt(sp.getString(appWidgetIds[i] + "_photo_rotation_interval", "" + 60 * 60));
				if(interval < minInterval) {
					minInterval = interval;
				}
			}
		}
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and the same action always give an equal PendingIntent, so setting the
		// alarm replaces an earlier one instead of adding a second.
		PendingIntent pdIntent = PendingIntent.getBroadcast(context,
				0, new Intent("com.renvetor.nicesimplephotowidget.action.WIDGET_ALARM_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar cal = Calendar.getInstance();
		if(minInterval >= 60) {
			//The alarm fires at the start of every minute; if the next minute is less than six seconds away, the first alarm is moved one minute further.
			cal.add(Calendar.MINUTE, 1);
			// Example: at 10:15:57, adding a minute gives 10:16:57, and since 57 > 54 another
			// minute gives 10:17:57, which becomes 10:17:00 once seconds are cleared; at 10:15:30
			// the first alarm is at 10:16:00.
			if(cal.get(Calendar.SECOND) > 54) {
				cal.add(Calendar.MINUTE, 1);
			}
			cal.set(Calendar.SECOND, 0);
			// Recorded so updateWidgets can accept a tick that arrives up to half a period early.
			updateIntervalMs = 1000 * 60;
			alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), updateIntervalMs, pdIntent);
		} else {
			//The alarm fires every minInterval seconds.
			cal.add(Calendar.SECOND, minInterval);
			updateIntervalMs = 1000 * minInterval;
			// Example: an interval of 30 fires 30 seconds from now and then every 30 seconds; RTC
			// alarms do not wake a sleeping device.
			alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), updateIntervalMs, pdIntent);
		}
	}

	private void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Built exactly like the PendingIntent in scheduleAlarm so that cancel matches the
		// scheduled alarm.
		PendingIntent pdIntent = PendingIntent.getBroadcast(context,
				0, new Intent("com.renvetor.nicesimplephotowidget.action.WIDGET_ALARM_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			alarmManager.cancel(pdIntent);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void pickRandomPhoto(SharedPreferences sp, String prefix, ArrayList<String> photos) {
		Random rand = new Random();
		// The list must not be empty, as nextInt needs a positive bound; callers check this first,
		// and the current photo may be picked again.
		int nextPhotoIndex = rand.nextInt(photos.size());
		sp.edit().putString(prefix + "photo_source", photos.get(nextPhotoIndex)).commit();
	}

	/**
	 * Lists readable image files of one directory only, matched by extension without regard to
	 * case, in the order given by File's path comparison; an unlistable directory adds nothing.
	 */
	private static void collectPhotosInDirectory(File dir, ArrayList<String> photos) {
		if(dir.isDirectory()) {
			File[] files = dir.listFiles();
			if(files == null) {
				return;
			}
			Arrays.sort(files);
			for(int i = 0; i < files.length; i++) {
				if(!files[i].isDirectory() && files[i].canRead()) {
					String fn = files[i].getName().toLowerCase();
					if(fn.endsWith(".jpg") || fn.endsWith(".jpeg") || fn.endsWith(".gif") || fn.endsWith(".bmp") || fn.endsWith(".png") || fn.endsWith(".webp")) {
						photos.add(files[i].getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Walks depth-first: within each directory its files come first and then its subdirectories,
	 * both sorted, so the list order is stable between runs. A plain file passed in is checked by
	 * extension; /proc, /sys and /dev are skipped by absolute path.
	 */
	private static void collectPhotosRecursively(File dir, ArrayList<String> photos) {
		if(dir.isDirectory()) {
			String path = dir.getAbsolutePath();
			if(!path.equals("/proc") && !path.equals("/sys") && !path.equals("/dev")) {
				File[] files = dir.listFiles();
				if(files != null) {
					Arrays.sort(files);
					for(int i = 0; i < files.length; i++) {
						if(!files[i].isDirectory()) {
							collectPhotosRecursively(files[i], photos);
						}
					}
					for(int i = 0; i < files.length; i++) {
						if(files[i].isDirectory()) {
							collectPhotosRecursively(files[i], photos);
						}
					}
				}
			}
		} else if(dir.canRead()) {
			String fn = dir.getName().toLowerCase();
			if(fn.endsWith(".jpg") || fn.endsWith(".jpeg") || fn.endsWith(".gif") || fn.endsWith(".bmp") || fn.endsWith(".png") || fn.endsWith(".webp")) {
				photos.add(dir.getAbsolutePath());
			}
		}
	}

	/**
	 * Sets the widget's photo source to the first, next, previous or a random photo of its directory.
	 * @return true if a photo source was stored
	 */
	public static boolean advancePhoto(SharedPreferences sp, String prefix, boolean isNext, boolean shouldPickFirstPhoto) {
		boolean isChanged = false;
		// An empty value means no directory has been chosen.
		String targetDirPath = sp.getString(prefix + "choose_a_directory", "");
		String currentPhotoPath = sp.getString(prefix + "photo_source", "");
		File currentPhoto = new File(currentPhotoPath);
		File targetDir = null;
		if(!targetDirPath.equals("")) {
			targetDir = new File(targetDirPath);
		}
		//Widget settings
		boolean isShowAllPhotos = sp.getBoolean(prefix + "is_show_all_photos_in_the_directory", false);
		// The chosen directory is used as it is; in every other case the current photo's parent
		// directory is used.
		if(isShowAllPhotos && targetDir != null && targetDir.exists() && targetDir.isDirectory()) {

		} else {
			if(currentPhoto != null) {
				targetDir = currentPhoto.getParentFile();
				// A photo_source of "" gives a File with no parent, so without a current photo
				// there is nothing to advance.
				if(targetDir == null) {
					return false;
				}
				if(!targetDir.exists() || !targetDir.isDirectory()) {
					return false;
				}
				targetDirPath = targetDir.getAbsolutePath();
				//This is needed to enable the feature "show all photos".
				if(isShowAllPhotos) {
					sp.edit().putString(prefix + "choose_a_directory", targetDirPath).commit();
				}
			} else {
				return false;
			}
		}
		ArrayList<String> photos = new ArrayList<String>();
		//Collect photos
		boolean isIncludeAllSubDirectories = sp.getBoolean(prefix + "is_include_all_sub_directories", true);
		// Subdirectories are searched only in show-all mode, and including them is the default.
		if(isShowAllPhotos && isIncludeAllSubDirectories) {
			collectPhotosRecursively(targetDir, photos);
		} else {
			collectPhotosInDirectory(targetDir, photos);
		}
		if(photos.size() == 0) {
			return false;
		}
		if(shouldPickFirstPhoto) {
			// First in the sorted collection order.
			sp.edit().putString(prefix + "photo_source", photos.get(0)).commit();
			return true;
		}
		// With only the current photo there, no other photo can be chosen.
		if(photos.size() == 1 && photos.get(0).equals(currentPhotoPath)) {
			return false;
		}
		//Rotate photos
		if(!sp.getBoolean(prefix + "is_random_photo_rotation", false) && currentPhoto != null && currentPhoto.exists()) {
			int currentPhotoIndex;
			for(currentPhotoIndex = 0; currentPhotoIndex < photos.size(); currentPhotoIndex++) {
				if(photos.get(currentPhotoIndex).equals(currentPhotoPath)) {
					break;
				}
			}
			//The current photo is not among the collected photos
			if(currentPhotoIndex == photos.size()) {
				// Example: the current photo was moved out of the directory, so the sequence
				// restarts at a random place.
				pickRandomPhoto(sp, prefix, photos);
				isChanged = true;
			} else {
				//Going forward from the last photo wraps around to the first one
				int nextPhotoIndex = 0;
				// Example with 5 photos: forward from index 4 gives 0, backward from index 0 gives
				// 4, and forward from 2 gives 3.
				if(isNext) {
					if(currentPhotoIndex != photos.size() - 1) {
						nextPhotoIndex = currentPhotoIndex + 1;						
					}
				} else {
					if(currentPhotoIndex == 0) {
						nextPhotoIndex = photos.size() - 1;
					} else {
						nextPhotoIndex = currentPhotoIndex - 1;
					}
				}
				sp.edit().putString(prefix + "photo_source", photos.get(nextPhotoIndex)).commit();
				isChanged = true;
			}
		} else {
			pickRandomPhoto(sp, prefix, photos);
			isChanged = true;
		}
		return isChanged;
	}

	/**
	 * Rebuilds the views of this provider's widgets: all of them on a photo update or an alarm check,
	 * otherwise only the widget whose settings were changed.
	 */
	private void updateWidgets(Context context, String providerClassName, boolean isWidgetSettingUpdated, boolean shouldCheckAutoUpdate, boolean shouldUpdatePhoto, int widgetToBeUpdated) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context.getPackageName(), providerClassName);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		//Update each widget
		boolean shouldUpAlpha;
		// Photo alpha is set through RemoteViews only on Froyo and later.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			shouldUpAlpha = false;
		}
		else
		{
			shouldUpAlpha = true;
		}
		for(int i = 0; i < appWidgetIds.length; i++) {
			//It only needs to update the widget that is updated as a result of preference change
			if(shouldCheckAutoUpdate || shouldUpdatePhoto || appWidgetIds[i] == widgetToBeUpdated) {
				//Basic settings
				String prefix = appWidgetIds[i] + "_";
				// A fresh RemoteViews replaces the whole widget view on update, so every
				// visibility below has to be set each time.
				RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.nice_simple_photo_widget);
				//Widget settings
				boolean isEnableSemiTransparentPhotoMode = sp.getBoolean(prefix + "is_enable_semi_transparent_photo_mode", false);
				String photoFrameSize = sp.getString(prefix + "photo_frame_size", "medium");
				int curPhotoId = R.id.photo_no_frame;
				//Hide photo frame for the moment
				rv.setViewVisibility(R.id.photo_minimal_frame, View.GONE);
				rv.setViewVisibility(R.id.photo_tiny_frame, View.GONE);
				rv.setViewVisibility(R.id.photo_small_frame, View.GONE);
				rv.setViewVisibility(R.id.photo_medium_frame, View.GONE);
				rv.setViewVisibility(R.id.photo_large_frame, View.GONE);
				rv.setViewVisibility(R.id.photo_no_frame, View.GONE);
				// Unknown frame-size values fall back to the frameless view, just like "none".
				if(!isEnableSemiTransparentPhotoMode) {
					if(photoFrameSize.equals("minimal")) {
						curPhotoId = R.id.photo_minimal_frame;
					} else if(photoFrameSize.equals("tiny")) {
						curPhotoId = R.id.photo_tiny_frame;
					} else if(photoFrameSize.equals("small")) {
						curPhotoId = R.id.photo_small_frame;
					} else if(photoFrameSize.equals("medium")) {
						curPhotoId = R.id.photo_medium_frame;
					} else if(photoFrameSize.equals("large")) {
						curPhotoId = R.id.photo_large_frame;
					} else if(photoFrameSize.equals("none")) {
						curPhotoId = R.id.photo_no_frame;
					} else {
						curPhotoId = R.id.photo_no_frame;
					}
				} else {
					//Note that Nice Widget only uses Frameless widget in the Semi Transparent Photo Mode, regardless of the user settings
					curPhotoId = R.id.photo_no_frame;
				}
				//If it is the alarm update, we need to update pictures if possible
				if(shouldCheckAutoUpdate) {
					//Update photo if necessary
					boolean isPhotoChanged = false;
					if(sp.getBoolean(prefix + "is_show_all_photos_in_the_directory", false)) {
						// Interval in seconds; rotation needs both the clock test below and enough
						// elapsed time.
						int interval = Integer.parseInt(sp.getString(prefix + "photo_rotation_interval", 60 * 60 + ""));
						long system_current_time_ms = System.currentTimeMillis();
						long last_rotate_time = sp.getLong(prefix + "last_rotation_time", 0);
						if(last_rotate_time > system_current_time_ms) {
							// A stored time in the future, after the clock was set back, is
							// dropped so it cannot block rotation.
							last_rotate_time = 0;
						}
						int minutes = Calendar.getInstance().get(Calendar.MINUTE);
						int round_minutes = interval / 60;
						// Half an alarm period of slack. Example: interval 300 with a 60000 ms
						// period needs 300000 - 30000 = 270000 ms since the last rotation, so a
						// tick a little early still counts.
						boolean isTimePassed = (system_current_time_ms - last_rotate_time) >= (1000 * interval - updateIntervalMs / 2);
						boolean shouldBeUpdated = false;
						// Below one minute every tick is used. Example: 900 seconds gives 15, so
						// photos change at minutes 0, 15, 30 and 45; 3600 changes only at minute
						// 0, and longer intervals such as 7200 rely only on elapsed time.
						if(interval < 60) {
							shouldBeUpdated = true;
						} else if(round_minutes < 60) {
							//Every x minute
							if(minutes % round_minutes == 0) {
								shouldBeUpdated = true;
							} else {
								shouldBeUpdated = false;
							}
						} else if(round_minutes == 60) {
							if(minutes == 0) {
								shouldBeUpdated = true;
							} else {
								shouldBeUpdated = false;
							}
						} else {
							shouldBeUpdated = true;
						}
						if(shouldBeUpdated && isTimePassed) {
							isPhotoChanged = NiceSimplePhotoWidgetProvider.advancePhoto(sp, prefix, true, false);
							// The time is stored even if advancePhoto found nothing new, so the
							// next attempt waits a full interval again.
							sp.edit().putLong(prefix + "last_rotation_time", system_current_time_ms).commit();
						}
					}
					if(!isPhotoChanged) {
						//We have nothing to do!
						continue;
					}
				}
				String photoFilePath = sp.getString(prefix + "photo_source", "");
				File photoFile = new File(photoFilePath);
				Bitmap photo = null;
				Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				if(photoFile.exists()) {
					//Show the photo frame now that we leave it empty earlier
					rv.setViewVisibility(curPhotoId, View.VISIBLE);
					//Hide the placeholder image
					rv.setViewVisibility(R.id.widget_placeholder, View.GONE);
					//Load photo
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();
					// Caps the decoded photo at half the screen's pixel count.
					photo = decodeScaledPhoto(context, photoFile, screenWidth * screenHeight / 2);
					//Apply cropping if the user has ever done so on this photo
					if(photo != null) {
						// Stored rotation and crop apply only when they were saved for this exact
						// photo path.
						if(photoFilePath.equals(sp.getString(prefix + "cropimage_photo_source", ""))) {
							int totalRotation = sp.getInt(prefix + "cropimage_totalRotation", 0); 
							if(totalRotation != 0) {
								// Rotate
								photo = rotateBitmap(context, photo, totalRotation);
							}
							if(photo != null) {
								float offsetX1 = sp.getFloat(prefix + "cropimage_left", 0);
								float offsetX2 = sp.getFloat(prefix + "cropimage_right", 0);
								float offsetY1 = sp.getFloat(prefix + "cropimage_top", 0);
								float offsetY2 = sp.getFloat(prefix + "cropimage_bottom", 0);
								// Crop edges are stored as fractions and applied after rotation.
								// Example: left 0.1 and right 0.9 on a 500-pixel-wide photo give
								// columns 50 to 450, a width of 400.
								int left = (int) (offsetX1 * photo.getWidth());
								int right = (int) (offsetX2 * photo.getWidth());
								int top = (int) (offsetY1 * photo.getHeight());
								int bottom = (int) (offsetY2 * photo.getHeight());
								// All four edges at their default 0 mean no crop was stored; the
								// bounds checks keep the rectangle inside the photo as cropBitmap
								// needs.
								boolean isCropEnabled = left != 0 || right != 0 || top != 0 || bottom != 0;
								if(isCropEnabled && right > left && bottom > top && left >= 0 && top >= 0 && right <= photo.getWidth() && bottom <= photo.getHeight()) {
									// Crop
									photo = cropBitmap(context, photo, left, top, right, bottom);
								}
							}
						}
					}
					if(photo == null) {
						Toast.makeText(context, context.getString(R.string.toast_photo_cannot_be_loaded), Toast.LENGTH_LONG).show();
						// Skips updateAppWidget, so this widget keeps its previous view.
						continue;
					}
					OutputStream photoStream = null;
					try {
						// Written to the app's files directory as "<id>_photo.png" and made
						// world-readable so the view can load it from its file path in the host
						// process.
						photoStream = context.openFileOutput(prefix + "photo.png", Context.MODE_WORLD_READABLE);
						photo.compress(Bitmap.CompressFormat.PNG, 100, photoStream);
						// Setting an empty URI first means the view sees a different URI before
						// the real one, so it reloads the rewritten file at the same path.
						rv.setImageViewUri(curPhotoId, Uri.parse(""));
						rv.setImageViewUri(curPhotoId, Uri.parse(context.getFilesDir().getAbsolutePath() + File.separator + prefix + "photo.png"));
					} catch(FileNotFoundException e) {
						//It should never happen... for now
						e.printStackTrace();
					} finally {
						if(photoStream != null) {
							try {
								photoStream.close();
							} catch(Exception ex) {
								//Ignore
							}
						}
					}
				} else {
					//We need to show the placeholder image
					rv.setViewVisibility(R.id.widget_placeholder, View.VISIBLE);
				}
				//Show background fill if the widget is not in Semi Transparent Photo Mode
				if(isEnableSemiTransparentPhotoMode || photo == null) {
					rv.setViewVisibility(R.id.background_fill_image, View.GONE);
					if(shouldUpAlpha)
					{
						// Opacity is a percentage turned into alpha. Example: 70 gives (int)(0.7 *
						// 255) = 178.
						rv.setInt(curPhotoId, "setAlpha", (int) (sp.getInt(prefix + "photo_opacity", 70)/100.0f*255));
					}
				} else {
					if(!photoFrameSize.equals("none")) {
						rv.setViewVisibility(R.id.background_fill_image, View.VISIBLE);
						int photoWidth = photo.getWidth();
						int photoHeight = photo.getHeight();
						// A solid fill the size of the photo, by default color 0xFF64C7DE at 70
						// percent opacity, shown behind the photo as its frame.
						Bitmap background = createSolidBitmap(sp.getInt(prefix + "photo_frame_color", 0xFF64C7DE), (int) (sp.getInt(prefix + "photo_frame_opacity", 70)/100.0f*255), 0, photoWidth, photoHeight);
						if(background == null) {
							Toast.makeText(context, context.getString(R.string.toast_out_of_memory), Toast.LENGTH_LONG).show();
						}
						if(background != null) {
							OutputStream backgroundStream = null;
							try {
								// Saved as "<id>_background.png", the second file that onDeleted
								// removes.
								backgroundStream = context.openFileOutput(prefix + "background.png", Context.MODE_WORLD_READABLE);
								background.compress(Bitmap.CompressFormat.PNG, 100, backgroundStream);
								rv.setImageViewUri(R.id.background_fill_image, Uri.parse(""));
								rv.setImageViewUri(R.id.background_fill_image, Uri.parse(context.getFilesDir().getAbsolutePath() + File.separator + prefix + "background.png"));
							} catch(FileNotFoundException e) {
								//It should never happen... for now
								e.printStackTrace();
							} finally {
								if(backgroundStream != null) {
									try {
										backgroundStream.close();
									} catch(Exception ex) {
										//Ignore
									}
								}
							}
						}
					} else {
						rv.setViewVisibility(R.id.background_fill_image, View.GONE);
					}
					if(shouldUpAlpha)
					{
						// A framed photo is drawn fully opaque.
						rv.setInt(curPhotoId, "setAlpha", 255);
					}
				}
				//Make background clickable
				if(sp.getBoolean(prefix + "widget_require_double_click", false)) {
					Intent intentClick = new Intent(context, getClass());
					intentClick.setAction("com.renvetor.nicesimplephotowidget.action.WIDGET_CLICK");
					intentClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
					// The widget ID is the request code, so each widget gets its own
					// PendingIntent, since differing extras alone do not tell PendingIntents
					// apart.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i], intentClick, 0);
					rv.setOnClickPendingIntent(R.id.widget_block, pendingIntent);
				} else {
					Intent intent = new Intent(context, NiceSimplePhotoWidgetConfigurationActivity.class);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
					// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with
					// the same request code.
					rv.setOnClickPendingIntent(R.id.widget_block, PendingIntent.getActivity(context, appWidgetIds[i], intent, PendingIntent.FLAG_UPDATE_CURRENT));
				}
				appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
			}
		}
	}
}
