/*
 * Activity that lists one directory at a time and returns a path to its caller. onCreate reads
 * labels, mode flags and the start directory from intent extras. It may show a file name field
 * with a save button or a choose-directory button, and then calls showDirectory. showDirectory
 * fills rowFiles and the adapter in the same order, so a list position indexes both. Tapping a
 * directory row lists that directory; returnFileName and returnDirectory end the activity with
 * RESULT_OK and a path extra.
 */
package com.renvetor.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetor.nicesimplephotowidget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses directories and their images to choose a directory or a file name to save under.
 */
public class ImageFileBrowserActivity extends Activity implements AdapterView.OnItemClickListener {
	EditText fileNameEdit;
	File currentDirectory;
	/**
	 * Prefix placed before the absolute path in the location line; goBackText labels the parent
	 * row.
	 */
	String currentLocationText;
	String goBackText;
	/**
	 * The file of each row: the parent directory first (none at the root), then the
	 * sub-directories, then the images.
	 */
	final ArrayList<File> rowFiles = new ArrayList<File>();
	ArrayAdapter<String> adapter;

	/**
	 * A name is valid when it is not empty and holds no path separator or other character that a
	 * file name cannot hold.
	 */
	boolean isValidFileName(String fileName) {
		if (fileName.length() == 0) {
			return false;
		}
		
		for (int i = 0; i < fileName.length(); i++) {
			// Control characters below a space are refused along with the listed ones: "a.png"
			// passes, while "dir/a" and "" fail.
			if ("/\\:*?\"<>|".indexOf(fileName.charAt(i)) >= 0 || fileName.charAt(i) < ' ') {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Returns the typed name in the current directory, ending in ".png" once, as "file_path".
	 */
	void returnFileName() {
		String fileName = fileNameEdit.getText().toString();
		
		// Case is ignored and one suffix is removed before ".png" is added. "photo.PNG" becomes
		// "photo.png", and "photo.png.png" keeps one inner ".png" and stays "photo.png.png".
		if (fileName.toLowerCase().endsWith(".png")) {
			fileName = fileName.substring(0, fileName.length() - 4);
		}
		
		Intent intent = new Intent();
		intent.putExtra("file_path", new File(currentDirectory, fileName + ".png").getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns the current directory as "directory_path".
	 */
	void returnDirectory() {
		Intent intent = new Intent();
		intent.putExtra("directory_path", currentDirectory.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private static boolean isImage(File file) {
		String fn = file.getName().toLowerCase();
		return fn.endsWith(".jpg") || fn.endsWith(".jpeg") || fn.endsWith(".gif") || fn.endsWith(".bmp") || fn.endsWith(".png") || fn.endsWith(".webp");
	}
	
	/**
	 * Lists a directory and makes it the current one.
	 */
	private void showDirectory(File directory) {
		currentDirectory = directory;
		((TextView) findViewById(R.id.file_browser_current_location)).setText(currentLocationText + directory.getAbsolutePath());
		// Both lists are cleared together so rowFiles and the adapter stay index-aligned.
		rowFiles.clear();
		adapter.clear();
		
		// At the file system root getParentFile is null, so no go-back row is added.
		if (directory.getParentFile() != null) {
			rowFiles.add(directory.getParentFile());
			adapter.add(goBackText);
		}
		
		File[] files = directory.listFiles();
		
		// listFiles gives null for a directory that cannot be read; it then lists as empty.
		if (files == null) {
			files = new File[0];
		}
		
		// Files are sorted by path, and the two passes keep that order among the directories and
		// among the images.
		Arrays.sort(files);
		
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				rowFiles.add(files[i]);
				adapter.add(files[i].getName() + "/");
			}
		}
		
		for (int i = 0; i < files.length; i++) {
			// Other files are left out; isImage checks only the name's extension, in any case.
			if (files[i].isFile() && isImage(files[i])) {
				rowFiles.add(files[i]);
				adapter.add(files[i].getName());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_file_browser);
		Intent intent = getIntent();
		
		currentLocationText = intent.getStringExtra("current_location");
		goBackText = intent.getStringExtra("go_back_to_the_parent_directory");
		((TextView) findViewById(R.id.file_browser_description)).setText(intent.getStringExtra("description"));
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.file_browser_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		fileNameEdit = (EditText) findViewById(R.id.file_browser_filename);
		
		// Save mode and choose-directory mode are independent flags, so both buttons may show at
		// once.
		if (intent.getBooleanExtra("is_save_mode", false)) {
			TextView fileNameDescription = (TextView) findViewById(R.id.file_browser_filename_description);
			fileNameDescription.setText(intent.getStringExtra("filename_description"));
			fileNameDescription.setVisibility(View.VISIBLE);
			fileNameEdit.setText(intent.getStringExtra("default_filename"));
			fileNameEdit.setVisibility(View.VISIBLE);
			Button saveButton = (Button) findViewById(R.id.file_browser_save_button);
			saveButton.setText(intent.getStringExtra("save_button_text"));
			saveButton.setOnClickListener(new SaveButtonListener(this));
			saveButton.setVisibility(View.VISIBLE);
		}
		
		if (intent.getBooleanExtra("is_choose_directory_mode", false)) {
			Button chooseButton = (Button) findViewById(R.id.file_browser_choose_button);
			chooseButton.setOnClickListener(new BrowseButtonListener(this));
			chooseButton.setVisibility(View.VISIBLE);
		}
		
		// getAbsoluteFile lets a relative home path still have parent rows and a full location
		// line.
		showDirectory(new File(intent.getStringExtra("home_directory")).getAbsoluteFile());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only directories open; a tap on an image does nothing.
		if (rowFiles.get(position).isDirectory()) {
			showDirectory(rowFiles.get(position));
		}
	}
}
