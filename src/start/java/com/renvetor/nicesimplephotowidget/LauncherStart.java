/*
 * Starts whichever activity the package manager names as the launch entry, then creates a widget
 * for each row of WIDGETS with the shadow widget manager. Each widget view is sized like a block
 * of home-screen cells and saved. The last widget's block is clicked, and the intent that click
 * starts builds the configuration screen. All images go through save, which lays out any view that
 * has no size yet.
 */
package com.renvetor.nicesimplephotowidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: does a launcher's part on Robolectric, which stands in for the phone. It opens the
 * LAUNCHER activity, places one widget of each provider, taps one to open its configuration
 * screen, and saves a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
	/**
	 * Each row holds the provider class, the cell count across and the cell count down. The last
	 * row is the widget that gets tapped.
	 */
	static final Object[][] WIDGETS = {
			{ NiceSimplePhotoWidgetProvider.class, 3, 3 },
			{ NiceSimplePhotoWidgetTwoTimesTwoProvider.class, 2, 2 },
			{ NiceSimplePhotoWidgetTwoTimesFourProvider.class, 2, 4 },
			{ NiceSimplePhotoWidgetFourTimesTwoProvider.class, 4, 2 },
			{ NiceSimplePhotoWidgetFourTimesFourProvider.class, 4, 4 },
			{ NiceSimplePhotoWidgetSixTimesSixProvider.class, 6, 6 } };

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name comes from the launch intent, so the test follows whichever activity the
		// manifest marks as the entry point.
		Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		save(launcher.getWindow().getDecorView(), "launcher");

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View tapped = null;
		for (Object[] widget : WIDGETS) {
			@SuppressWarnings("unchecked")
			Class<NiceSimplePhotoWidgetProvider> provider = (Class<NiceSimplePhotoWidgetProvider>) widget[0];
			View view = widgets.getViewFor(widgets.createWidget(provider, R.layout.nice_simple_photo_widget));
			float density = app.getResources().getDisplayMetrics().density;
			// Each side is 70 dp per cell minus 30 dp. For the 3 by 3 row at density 1.5 that is
			// (3*70-30)*1.5 = 270 pixels each way.
			layout(view, (int) (((Integer) widget[1] * 70 - 30) * density), (int) (((Integer) widget[2] * 70 - 30) * density));
			save(view, "widget-" + provider.getSimpleName());
			tapped = view;
		}

		// tapped is not null here because WIDGETS has rows. The click must start an activity,
		// which the next line reads from the shadow application.
		tapped.findViewById(R.id.widget_block).performClick();
		Intent tap = shadowOf(app).getNextStartedActivity();
		// Built from the recorded intent, so the configuration screen gets the same extras the
		// widget tap sent.
		Activity configuration = Robolectric.buildActivity(NiceSimplePhotoWidgetConfigurationActivity.class, tap).setup().get();
		save(configuration.getWindow().getDecorView(), "configuration");
	}

	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	private static void save(View view, String name) throws Exception {
		// A view with zero width has never been laid out, so it gets 480 by 800 pixels. Without
		// this, createBitmap would be asked for a zero size and throw.
		if (view.getWidth() == 0) {
			layout(view, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		// Creates target/screens on first use. The path is relative to the working directory.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getAbsolutePath());
	}
}
