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
 * Plays a <em>command</em> as looping audio to the device.
 * </p>
 * 
 */
public class CommandSenderTwo extends CommandWorker {

	static final String LOG_TAG = "Command";

	private int outputFrequency = 0;
	private int outputWaveDirection = 0;
	private int sleepTime = 0;
	private Command command;

	byte[] commandByteArray = null;
	boolean playInfiniteLoop = true;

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
	 */
	public CommandSenderTwo(Command command, int outputFrequency,
			int outputWaveDirection) {
		this.command = command;
		this.outputFrequency = outputFrequency;
		this.outputWaveDirection = outputWaveDirection;
	}

	/**
	 * <p>
	 * Plays the command audio, then sleeps for the configured time.
	 * </p>
	 */
	public void executeCommand() {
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
		// Only prepares the wave data. The AudioTrack is created fresh in every playStaticAudio
		// call.
		if (command != null
				&& commandByteArray == null) {
			commandByteArray = CommUtil.createCommandWaveData(
					command.createSendCommand(),
					outputFrequency,
					outputWaveDirection);
		}
	}

	protected void playStaticAudio() throws ConfigRetryException {
		Log.w(LOG_TAG, "CommandSender executing command ["
				+ command.getBaseCommand() + "]");

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				outputFrequency,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_8BIT,
				commandByteArray.length,
				AudioTrack.MODE_STATIC);
		
		int state = audioTrack.getState();

		// An uninitialized track is logged and released, and nothing plays.
		if (AudioTrack.STATE_UNINITIALIZED == state) {
			Log.w(LOG_TAG, "CommandSender was not initialized properly. State = ["
							+ state + "]");
			audioTrack.release();
			audioTrack = null;
		} else {
			// Loops the whole buffer indefinitely: 4000 bytes gives loop points 0..1999 with count
			// -1. A failure throws ConfigRetryException, which executeCommand logs.
			if (playInfiniteLoop) {
				int loopResult = audioTrack.setLoopPoints(
						0,
						commandByteArray.length / 2 - 1,
						-1);

				// Check to see if the loop points were set
				if (0 != loopResult) {
					throw new ConfigRetryException("Unable to set the loop point at "
									+ (commandByteArray.length / 2)
									+ ". Error Code = " + loopResult);
				}
			}

			audioTrack.flush();
			audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),
					AudioTrack.getMaxVolume());

			audioTrack.write(commandByteArray, 0,
					commandByteArray.length);

			// Set just before play so the wait loop below does not exit at once.
			AudioControl.setStillPlayingAudio(true);

			Log.d(LOG_TAG, "CommandSender starts playing audio");

			audioTrack.play();

			// Keep playing until stopped
			while (okToRun && AudioControl.isStillPlayingAudio()) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
				}
			}

			audioTrack.stop();
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;

			Log.d(LOG_TAG, "CommandSender completed!");
		}
	}
}
