package com.zallatia.unimag.command;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zallatia.unimag.autoconfig.ConfigRetryException;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

/**
 * <p>
 * Plays a <em>command</em> as audio to the device.
 * </p>
 * 
 */
public class CommandSender extends CommandWorker {

	static final String LOG_TAG = "Command";

	/**
	 * Lock shared with the receiver to coordinate playing and recording.
	 */
	private Object mutex = null;

	private int outputFrequency = 0;
	private int outputWaveDirection = 0;
	private int sleepTime = 0;
	private String command;

	byte[] commandByteArray = null;
	boolean playInfiniteLoop = false;

	AudioTrack audioTrack = null;

	/**
	 * <p>
	 * Creates a new instance of this <em>command sender</em>.
	 * </p>
	 * 
	 * @param command
	 *            the command to send.
	 * @param outputFrequency
	 *            the frequency used to transmit audio
	 * @param outputWaveDirection
	 *            the direction of audio wave
	 * @param sleepTime
	 *            the time to sleep after executing a command
	 * @param mutex
	 *            a lock for this playthread
	 */
	public CommandSender(String command, int outputFrequency,
			int outputWaveDirection, int sleepTime, Object mutex) {
		this.command = command;
		this.outputFrequency = outputFrequency;
		this.outputWaveDirection = outputWaveDirection;
		this.sleepTime = sleepTime;
		this.mutex = mutex;
	}

	/**
	 * <p>
	 * Plays the command audio, then sleeps for the configured time.
	 * </p>
	 */
	public void executeCommand() {
		// A ConfigRetryException is only logged, and the pause after playing is then skipped.
		try {
			playStaticAudio();
			Thread.sleep(sleepTime);
		} catch (ConfigRetryException crie) {
			Log.d(LOG_TAG, "Invalid parameter. Try another one");
		} catch (InterruptedException e) {
		}

		commandByteArray = null;
	}

	@Override
	public void run() {
		executeCommand();
	}

	public void initialze() throws Exception {
		// Builds the wave data and track only once. executeCommand clears commandByteArray, so a
		// later call rebuilds them.
		if (command != null && command.length() > 0
				&& commandByteArray == null) {
			commandByteArray = CommUtil.createCommandWaveData(command,
					outputFrequency, outputWaveDirection);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					outputFrequency,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT,
					commandByteArray.length,
					AudioTrack.MODE_STATIC);

			int state = audioTrack.getState();

			if (AudioTrack.STATE_UNINITIALIZED == state) {
				Log.w(LOG_TAG, "PlayThread was not initialized properly. State = ["
								+ state + "]");
				audioTrack.release();
				audioTrack = null;
				// With no usable track, threads waiting on the shared mutex are woken rather than
				// left blocked.
				if (this.mutex != null) {
					synchronized (this.mutex) {
						Log.d(LOG_TAG, "Invalid AudioTrack state. Notify others");
						this.mutex.notifyAll();
					}
				}
			} else {
				// playInfiniteLoop is false by default here, so the command normally plays once.
				// The loop end is half the byte length minus one, e.g. 4000 bytes gives 0..1999. A
				// count of -1 repeats until stopped.
				if (playInfiniteLoop) {
					int loopResult = audioTrack.setLoopPoints(
							0,
							commandByteArray.length / 2 - 1,
							-1);

					// Check to see if the loop points were set
					if (0 != loopResult) {
						throw new Exception("Unable to set the loop point at "
								+ (commandByteArray.length / 2)
								+ ". Error Code = " + loopResult);
					}
				}

				audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),
						AudioTrack.getMaxVolume());
			}
		}
	}

	protected void playStaticAudio() throws ConfigRetryException {
		if (audioTrack == null) {
			return;
		}
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		// In static mode the data is written before play().
		audioTrack.write(commandByteArray, 0,
				commandByteArray.length);

		// This notify releases the receiver waiting on the same mutex, so it starts recording
		// before playback begins. The mutex is held from here until wait(), so the receiver's
		// stop signal cannot be missed.
		final Object lock = (this.mutex != null) ? this.mutex : new Object();
		synchronized (lock) {
		if (this.mutex != null) {
			synchronized (this.mutex) {
				Log.d(LOG_TAG, "PlayThread is ready. Notify others");
				this.mutex.notifyAll();
			}
		}
			
		AudioControl.setStillPlayingAudio(true);
			
		Log.d(LOG_TAG, "PlayThread starts playing audio");

		audioTrack.play();
		
		// we use mutex lock; notify is called by the receiver
		if (this.mutex != null) {
			synchronized (this.mutex) {
				try {
					this.mutex.wait();
				} catch (InterruptedException e) {
				}
			}
		} else {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
			}
		}
		}
	   
		audioTrack.stop();
	    audioTrack.flush();
	    audioTrack.release();
	    audioTrack = null;

		Log.d(LOG_TAG, "PlayThread completed!");
		
		AudioControl.setStillPlayingAudio(false);
	}
}
