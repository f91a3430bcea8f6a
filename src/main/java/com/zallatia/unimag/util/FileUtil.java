/*
 * True only when external storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY gives false.
 */
package com.zallatia.unimag.util;

import android.os.Environment;

public class FileUtil {
	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
