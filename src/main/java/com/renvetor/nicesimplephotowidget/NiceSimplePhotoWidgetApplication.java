/*
 * Runs once when the process starts. It first starts ACRA crash reporting, then stores the
 * application context and the debuggable flag in static fields that other classes read.
 */
package com.renvetor.nicesimplephotowidget;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Keeps the application context for the widget providers and starts crash reporting. No report
 * destination is named, so reports are collected and sent nowhere.
 */
@ReportsCrashes(formKey = "")
public class NiceSimplePhotoWidgetApplication extends Application {
	/**
	 * Null until onCreate runs, so nothing may read it before then.
	 */
	static Context appContext;
	static boolean isDebugMode = false;

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		appContext = getApplicationContext();
		// Becomes true only when the FLAG_DEBUGGABLE bit is set in the manifest's application
		// flags.
		isDebugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
