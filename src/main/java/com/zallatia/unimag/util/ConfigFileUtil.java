/*
 * saveConfigToFile writes ConfigParameter.toString(), and getConfigFromSavedFile reads it back
 * with Properties, so the keys in toString and the keys read here must stay in step. Loading is
 * all or nothing: a missing file, a read error, a missing key or a value that fails to parse gives
 * null, never a partial config.
 */
package com.zallatia.unimag.util;

import android.content.Context;

import com.zallatia.unimag.autoconfig.ConfigParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Keeps the config AutoConfig found in the app's files folder, as the name=value lines of
 * ConfigParameter.toString().
 */
public class ConfigFileUtil {
	private static final String LOG_TAG = "AutoConfig";
	private static final String CONFIG_FILE_NAME = "unimag_autoconfig.cfg";

	/**
	 * The saved config, or null when there is none or it cannot be read.
	 */
	public static ConfigParameter getConfigFromSavedFile(Context context) {
		// getFilesDir is the folder openFileOutput writes to, so saving and loading reach the same
		// file.
		File file = new File(context.getFilesDir(), CONFIG_FILE_NAME);
		if (!file.exists()) {
			return null;
		}
		Properties p = new Properties();
		ConfigParameter config = new ConfigParameter();
		try {
			InputStream in = new FileInputStream(file);
			try {
				p.load(in);
			} finally {
				in.close();
			}
			// getProperty returns null for a missing key, and parsing null throws
			// NumberFormatException, which is caught below. A short value outside -32768 to 32767
			// throws the same way.
			config.setBaudRate(Integer.parseInt(p.getProperty("baudRate")));
			config.setInputFrequency(Integer.parseInt(p.getProperty("inputFrequency")));
			config.setOutputFrequency(Integer.parseInt(p.getProperty("outputFrequency")));
			config.setOutputWaveDirection(Integer.parseInt(p.getProperty("outputWaveDirection")));
			config.setAudioRecordBufferSize(Integer.parseInt(p.getProperty("audioRecordBufferSize")));
			config.setReadBufferSize(Integer.parseInt(p.getProperty("readBufferSize")));
			config.setAmplitudeBase(Integer.parseInt(p.getProperty("amplitudeBase")));
			config.setMinSampleCount(Short.parseShort(p.getProperty("minSampleCount")));
			config.setMaxSampleCount(Short.parseShort(p.getProperty("maxSampleCount")));
			config.setStartLowThreshold(Short.parseShort(p.getProperty("startLowThreshold")));
			config.setStartHighThreshold(Short.parseShort(p.getProperty("startHighThreshold")));
			config.setEndLowThreshold(Short.parseShort(p.getProperty("endLowThreshold")));
			config.setEndHighThreshold(Short.parseShort(p.getProperty("endHighThreshold")));
			config.setDataLowThreshold(Short.parseShort(p.getProperty("dataLowThreshold")));
			config.setDataHighThreshold(Short.parseShort(p.getProperty("dataHighThreshold")));
			config.setPreambleFactor(Short.parseShort(p.getProperty("preambleFactor")));
			config.setInputWaveDirection(Short.parseShort(p.getProperty("inputWaveDirection")));
		} catch (IOException e) {
			Log.w(LOG_TAG, "Saved config unreadable: " + e.getMessage());
			return null;
		} catch (NumberFormatException e) {
			Log.w(LOG_TAG, "Saved config unreadable: " + e.getMessage());
			return null;
		}
		return config;
	}

	public static void saveConfigToFile(Context context, ConfigParameter config) throws IOException {
		// MODE_PRIVATE replaces any earlier file instead of appending to it, and any IOException
		// goes to the caller.
		FileOutputStream out = context.openFileOutput(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		try {
			// ISO-8859-1 is the encoding that Properties.load(InputStream) reads, and toString
			// produces only ASCII, so nothing is lost.
			out.write(config.toString().getBytes("ISO-8859-1"));
		} finally {
			out.close();
		}
	}
}
