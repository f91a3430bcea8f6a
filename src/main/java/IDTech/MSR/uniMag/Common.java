/*
 * Static helpers with no state: hex text from a byte array, and the two storage roots the reader
 * code builds file paths from.
 */
package IDTech.MSR.uniMag;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Small helpers shared by the reader and the tools.
 */
public class Common {

	/**
	 * Two lowercase hex digits per byte, unseparated, e.g. {0x02, 0x0d} gives "020d"; DataManage
	 * tests the text with startsWith("02") and endsWith("0d"). Null gives null.
	 */
	public static String getHexStringFromBytes(byte[] data) {
		if (data == null)
			return null;
		// Capacity is exactly two characters per byte; an empty array gives "".
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// The mask turns the signed byte into 0..255, so -1 prints as "ff" rather than a
			// negative number.
			sb.append(String.format("%02x", data[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The app's private files folder, ending with a separator.
	 */
	public static String getLocalFilePath(Context ctx) {
		return ctx.getFilesDir().getPath() + File.separator;
	}

	public static String getSDRootFilePath() {
		// Unlike getLocalFilePath, this path has no trailing separator.
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isFileExist(String strFileName) {
		return new File(strFileName).exists();
	}
}
