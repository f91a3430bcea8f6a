/*
 * setVolume saves the music stream's volume and then raises it to the maximum, and resetVolume
 * writes the saved value back. The two calls must pair, setVolume first and once, because a second
 * setVolume would save the maximum instead.
 */
package com.zallatia.unimag.util;

import android.content.Context;
import android.media.AudioManager;

import com.zallatia.unimag.autoconfig.InvalidParameterException;

/**
 * Turns the media volume up to its maximum while AutoConfig plays to the reader, and back after.
 */
public class AudioHelper {
	private AudioManager audioManager;
	private int savedVolume;

	public AudioHelper(Context context) throws InvalidParameterException {
		if (context == null) {
			throw new InvalidParameterException("Context can not be null");
		}
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setVolume() {
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A flags value of 0 means no volume panel and no sound accompany the change.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	public void resetVolume() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
	}
}
