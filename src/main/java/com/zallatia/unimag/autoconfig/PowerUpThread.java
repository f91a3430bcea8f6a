/*
 * Builds the powerup wave for one output frequency and plays it on its own thread through
 * PlayThread's playStaticAudio. initializeAudioTrack must run before start, because run plays
 * whichever rate and frame it last stored. If playing fails with ConfigRetryException, run logs it
 * and wakes every waiter on the mutex.
 */
package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

/**
 * Plays the looped powerup tone that makes the reader answer, until another thread notifies the
 * mutex.
 */
public class PowerUpThread extends PlayThread {

	private int outputFrequency;
	private byte[] powerUpFrame;

	public PowerUpThread(Object mutex, int waveFrequency, ConfigHelper configHelper) {
		this.mutex = mutex;
		this.waveFrequency = waveFrequency;
		this.configHelper = configHelper;
	}

	public void initializeAudioTrack(int outputFrequency) {
		this.outputFrequency = outputFrequency;
		this.powerUpFrame = CommUtil.createPowerUpFrame(outputFrequency, waveFrequency);
	}

	@Override
	public void run() {
		try {
			playStaticAudio(outputFrequency, powerUpFrame);
		} catch (ConfigRetryException e) {
			Log.w(LOG_TAG, e.getMessage());
			// the recording side waits for this mutex before it reads
			synchronized (mutex) {
				mutex.notifyAll();
			}
		}
	}
}
