/*
 * Checks the typed file name, strips a .png suffix, and either returns the name at once or first
 * asks before replacing an existing .png file in the current directory.
 */
package com.renvetor.common;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.renvetor.nicesimplephotowidget.R;

import java.io.File;

class SaveButtonListener implements View.OnClickListener {

	final ImageFileBrowserActivity activity;
	
	SaveButtonListener(ImageFileBrowserActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		String fileName = activity.fileNameEdit.getText().toString();
		
		if(activity.isValidFileName(fileName)) {
			// The suffix check ignores case, so "Photo.PNG" becomes "Photo" and the existence
			// check then looks for "Photo.png".
			if(fileName.toLowerCase().endsWith(".png"))
				fileName = fileName.substring(0, fileName.length()-4);
				
			if(new File(activity.currentDirectory, fileName+".png").exists()) {
				
				// Only the positive button acts; choosing no closes the dialog without returning a
				// name.
				AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(fileName)
				.setMessage(R.string.file_browser_question_overwrite_existing_file)
				.setPositiveButton(android.R.string.yes, new OverwriteConfirmListener(this))
				.setNegativeButton(android.R.string.no, null);
				
				confirmBuilder.show();
				
			} else {
				activity.returnFileName();
			}
		} else {
			// An invalid name only shows a short toast, and nothing is returned.
			Toast.makeText(activity, activity.getString(R.string.file_browser_toast_invalid_filename), Toast.LENGTH_SHORT).show();
		}
	}
}
