package com.garmelin.tools;

import android.os.Environment;

public class FileSystemTools4Android {
	/**
	 * The SD card root, without a trailing slash; null when no card is mounted.
	 */
	public static String getSDPath() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
}
