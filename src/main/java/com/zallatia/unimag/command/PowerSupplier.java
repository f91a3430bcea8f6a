/*
 * Keeps one shared generator that plays a power-up frame as looping audio on a background thread.
 * The frame is built once from the output and wave frequencies given to the first getInstanace
 * call. start launches a worker only when none is running, and stop interrupts that worker, which
 * ends playback and lets a later start launch a new one.
 */
package com.zallatia.unimag.command;

import android.media.AudioTrack;

import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

public class PowerSupplier {
	public static final String LOG_TAG = "PowerSupplier";
	private int outputFrequency;
	private int waveFrequency;
	private byte[] powerFrame;

	private Thread powerWorker;

	private static PowerSupplier powerSupplier;

	private PowerSupplier(int outputFrequency, int waveFrequency) {
		this.outputFrequency = outputFrequency;
		this.waveFrequency = waveFrequency;
		this.powerFrame = CommUtil.createPowerUpFrame(this.outputFrequency,
				this.waveFrequency);
	}

	/**
	 * Later calls return the existing instance and ignore their frequency arguments, so the frame
	 * never changes after the first call.
	 */
	public static synchronized PowerSupplier getInstanace(int outputFrequency,
			int waveFrequency) {
		if (powerSupplier == null) {
			powerSupplier = new PowerSupplier(outputFrequency, waveFrequency);
		}

		return powerSupplier;
	}

	public synchronized void start() {
		if (powerWorker == null) {
			powerWorker = new Thread(new PowerThread());
			powerWorker.setName("Power Worker");
			powerWorker.start();
		}
	}

	/**
	 * start and stop are both synchronized, so only one thread at a time checks or replaces the
	 * worker reference.
	 */
	public synchronized void stop() {
		if (powerWorker != null) {
			powerWorker.interrupt();
			powerWorker = null;
		}
	}

	class PowerThread implements Runnable {
		@Override
		public void run() {
			// Clears the shared playing flag, which the loops in ResponseReceiver and
			// CommandSenderTwo poll.
			AudioControl.setStillPlayingAudio(false);

			AudioTrack audioTrack = new AudioTrack(
					3,
					outputFrequency,
					12,
					3,
					powerFrame.length,
					AudioTrack.MODE_STATIC);
			int bufferSize = powerFrame.length;

			int state = audioTrack.getState();

			if (AudioTrack.STATE_UNINITIALIZED == state) {
				Log.w(LOG_TAG, "PowerThread was not initialized properly. State = [" + state + "]");
			} else {
				// The loop end is half the frame length minus one, so a 4000-byte frame loops over
				// points 0 to 1999; -1 repeats without end.
				int loopResult = audioTrack.setLoopPoints(
						0,
						bufferSize / 2 - 1,
						-1);

				if (0 != loopResult) {
					Log.w(LOG_TAG, "PowerThread was Unable to set loop points");
				} else {
					audioTrack.flush();
					audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),
							AudioTrack.getMaxVolume());

					audioTrack.write(powerFrame, 0,
							powerFrame.length);

					audioTrack.play();

					Log.d(LOG_TAG, "PowerThread starts providing power");

					// Play until the worker thread is interrupted
					try {
						// Nothing notifies this monitor, so only the interrupt from stop ends this
						// wait and the playback.
						synchronized (this) {
							wait();
						}
					} catch (InterruptedException e) {
						Log.d(LOG_TAG, "PowerThread stops providing power");						
					}

					audioTrack.stop();
					audioTrack.flush();
					audioTrack.release();

					Log.d(LOG_TAG, "PowerThread completed!");
				}
			}
		}
	}
}
