/*
 * Adapter for a list of image-picking apps. The constructor queries the package manager once with
 * an ACTION_GET_CONTENT intent for images, getView draws each match as a text row with its icon,
 * and launchItem starts the chosen match explicitly from the host activity. The list is fixed
 * after construction, and with no matching app the count is zero.
 */
package com.renvetor.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the apps that can pick an image, an icon and a label a row, and starts the chosen one.
 */
public class CustomActionChooserAdapter extends BaseAdapter {
	final Activity activity;
	final Intent intent;
	final List<ResolveInfo> apps;
	
	/**
	 * Gathers the apps that answer ACTION_GET_CONTENT for "image/*".
	 * @param activity The activity that receives the picked image
	 */
	public CustomActionChooserAdapter(Activity activity) {
		this.activity = activity;
		intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		apps = activity.getPackageManager().queryIntentActivities(intent, 0);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageManager pm = activity.getPackageManager();
		TextView row = (TextView) convertView;
		
		if (row == null) {
			row = new TextView(activity);
			// 10 density-independent pixels, for example 20 pixels at density 2, used for the
			// padding and the icon gap. It is set only when a row is created, since recycled rows
			// keep it.
			int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
			row.setPadding(padding, padding, padding, padding);
			row.setCompoundDrawablePadding(padding);
		}
		
		row.setText(apps.get(position).loadLabel(pm));
		row.setCompoundDrawablesWithIntrinsicBounds(apps.get(position).loadIcon(pm), null, null, null);
		return row;
	}

	/**
	 * Starts the app of a row; its result comes back with request code 300.
	 * @param position The row
	 */
	public void launchItem(int position) {
		// A copy, so setting the component leaves the shared query intent unchanged for later
		// launches.
		Intent launchIntent = new Intent(intent);
		
		launchIntent.setComponent(new ComponentName(apps.get(position).activityInfo.packageName, apps.get(position).activityInfo.name));
		activity.startActivityForResult(launchIntent, 300);
	}
}
