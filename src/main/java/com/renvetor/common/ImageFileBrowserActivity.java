package com.renvetor.common;

import android.app.Activity;
import android.widget.EditText;

import java.io.File;

/** STUB: to be written. */
public class ImageFileBrowserActivity extends Activity {
	EditText fileNameEdit;
	File currentDirectory;

	boolean isValidFileName(String fileName) {
		return false;
	}

	void returnFileName() {
	}

	void returnDirectory() {
	}
}
