package com.renvetor.common;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ExternalStorageUtils {

	private static String logTag = "FileIOUtility";

	/**
	 * The path is relative to external storage root, and the directory is created if missing. It
	 * counts as writable only if a probe file can be created; the probe is deleted again.
	 */
	private static boolean isDirectoryWritable(String directoryName) {

		boolean result = false;

		String directoryPath = Environment.getExternalStorageDirectory().toString() + "/" + directoryName;

		File directoryObj = new File(directoryPath);

		// try creating the directory if it does not exist
		if (directoryObj.isDirectory() || directoryObj.mkdirs()) {
			File probeFileObj = new File(directoryPath, ".nullFileIOUtilityProbe");

			// remove a leftover probe file, then try to create a fresh one
			try {
				// createNewFile returns false when the file already exists, so a leftover probe is
				// removed first.
				if (probeFileObj.exists())
					probeFileObj.delete();

				if (probeFileObj.createNewFile()) {
					// success, clear probe again
					probeFileObj.delete();
					result = true;
				}

			} catch (IOException e) {
				// probe could not be created, directory is treated as not writable
			}
		}

		return result;
	}

	/**
	 * Read access accepts a mounted or read-only mounted state. Write access needs mounted storage
	 * and a passing probe. Any other state returns false.
	 */
	public static boolean canAccessDirectory(boolean needWriteAccess,
			String directoryName) {
		boolean result = true;
		String storageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (needWriteAccess)
				result = isDirectoryWritable(directoryName);
			else
				result = true;
		} else if (!needWriteAccess
				&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}
}
