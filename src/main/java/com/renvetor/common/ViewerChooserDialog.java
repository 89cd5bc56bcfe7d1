/*
 * Dialog listing every activity that handles ACTION_VIEW for images. The query runs once in the
 * constructor, and the labels are added to the adapter in the same order, so a row position
 * indexes viewers. A tap hands the viewer to the callback and dismisses the dialog. The dismiss
 * listener then reports onDismiss, so the callback sees a selection followed by a dismissal, or
 * only the dismissal.
 */
package com.renvetor.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvetor.nicesimplephotowidget.R;

import java.util.List;

/**
 * Lists the apps that can view an image; the chosen one is passed on as "package ; class".
 */
public class ViewerChooserDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
	final ViewerCallback callback;
	final List<ResolveInfo> viewers;
	
	public ViewerChooserDialog(Context context, ViewerCallback callback) {
		super(context);
		this.callback = callback;
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("image/*");
		viewers = context.getPackageManager().queryIntentActivities(intent, 0);
		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1);
		for (int i = 0; i < viewers.size(); i++) {
			adapter.add(viewers.get(i).loadLabel(context.getPackageManager()));
		}
		
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setTitle(R.string.photo_selection_photo_viewer_title);
		setContentView(listView);
		// Registered last, so every way the dialog closes, Back included, reaches onDismiss.
		setOnDismissListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		callback.onViewerSelected(viewers.get(position).activityInfo.packageName + " ; " + viewers.get(position).activityInfo.name);
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		callback.onDismiss();
	}
}
