/*
 * Records the device's audio reply and feeds it to a CommandWaveformParser for CommandExecutor.
 * initialize builds the recorder; run then does a two-lock handshake. It notifies responseMutex so
 * the executor starts the sender, then waits on commandMutex until CommandSender signals just
 * before it plays. It reads until stopped, the playing flag clears or enough bytes arrive, then
 * wakes the sender. Finally it releases the recorder and notifies responseMutex so the executor
 * can parse the collected data.
 */
package com.zallatia.unimag.command;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.autoconfig.InvalidParameterException;
import com.zallatia.unimag.parser.CommandWaveformParser;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.Log;

public class ResponseReceiver extends CommandWorker {
	public static final String LOG_TAG = "Command";
	public static final int PCM_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	public static final int RECORD_CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_MONO;

	private ConfigParameter configParameter;
	private CommandWaveformParser waveformParser;
	private int audioRecordBufferSize;
	private int inputFrequency;
	private AudioRecord audioRecord;
	private Object responseMutex;
	private Object commandMutex;

	public ResponseReceiver(ConfigParameter configParameter,
			CommandWaveformParser waveformParser, Object responseMutex,
			Object commandMutex) {
		this.configParameter = configParameter;
		this.waveformParser = waveformParser;
		this.responseMutex = responseMutex;
		this.commandMutex = commandMutex;
	}

	/**
	 * Must be called before run, which does nothing while audioRecord is null. The recorder buffer
	 * is four times the configured size, so 2048 becomes 8192 bytes.
	 */
	public void initialize() throws Exception {
		inputFrequency = configParameter.getInputFrequency();
		audioRecordBufferSize = configParameter.getAudioRecordBufferSize()
				* 4;

		try {
			int minBufferSize = AudioRecord.getMinBufferSize(inputFrequency,
					RECORD_CHANNEL, PCM_ENCODING);

			// Only the sign of the minimum size is checked, since zero or a negative value is an
			// error code rather than a size.
			if (minBufferSize <= 0) {
				throw new InvalidParameterException(
						"Audio device has an invalid minimum buffer size : "
								+ minBufferSize);
			}

			audioRecord = new AudioRecord(
					1, inputFrequency,
					RECORD_CHANNEL, PCM_ENCODING, audioRecordBufferSize);

			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				audioRecord.release();
				audioRecord = null;

				throw new InvalidParameterException(
						"Audio Record was not created properly");
			}
		} catch (IllegalArgumentException iae) {
			Log.i(LOG_TAG, "Record Thread: " + iae.getMessage());

			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}

			throw iae;
		} catch (Exception e) {
			Log.i(LOG_TAG, "Record Thread: " + e.getMessage());

			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}

			throw e;
		}
	}

	@Override
	public void run() {
		if (audioRecord != null) {
			// commandMutex is held from the ready signal until wait(), so the sender's signal
			// cannot come before this thread waits for it.
			final Object lock = (commandMutex != null) ? commandMutex : new Object();
			synchronized (lock) {
			// This notify ends the first wait in CommandExecutor.execute, which only then starts
			// the sender thread.
			if (responseMutex != null) {
				synchronized (responseMutex) {
					Log.v(LOG_TAG, "ResponseReceiver is ready. Notifying the CommandExcutor...");
					responseMutex.notifyAll();
				}
			}
			
			if (commandMutex != null) {
				synchronized (commandMutex) {
					try {
						Log.v(LOG_TAG, "ResponseReceiver waits for the CommandSender...");
						// Woken by the notifyAll in CommandSender.playStaticAudio just before
						// playback. An interrupt also ends the wait, and recording starts anyway.
						commandMutex.wait();
					} catch (InterruptedException e) {
						Log.v(LOG_TAG, "ResponseReceiver is interrupted");
					}
				}
			}
			}

			Log.v(LOG_TAG, "ResponseReceiver starts to record");
			audioRecord.startRecording();

			int recordReadSize = configParameter.getReadBufferSize();
			int dataReadSize = 0;
			int totalByteRead = 0;

			Log.d(LOG_TAG, "ResponseReceiver starts to read");
			try {
				// Ends when okToRun is cleared, when the shared playing flag turns false, or when
				// read throws.
				while (okToRun && AudioControl.isStillPlayingAudio()) {
					byte[] audioRecordBuffer = new byte[recordReadSize];

					// Record and count how many bytes are read from recorder
					dataReadSize = audioRecord.read(audioRecordBuffer, 0,
							recordReadSize);
					totalByteRead += dataReadSize;
					Log.v(LOG_TAG, "Read " + dataReadSize + "/" + recordReadSize + "(" + totalByteRead + ") bytes");
					
					// Enough data read: release the sender and stop reading
					if (totalByteRead > 262144) {
						// The total is counted before this check, so the read that crosses the
						// limit is dropped. With a read size of 4096, the 64th read reaches
						// exactly 262144, which is not above the limit, and the 65th (266240)
						// triggers the break. The notify releases CommandSender's wait so it stops
						// its track.
						if (commandMutex != null) {
							synchronized (commandMutex) {
								commandMutex.notifyAll();
							}
						}
						
						break;
					}
					
					if (dataReadSize > 0) {
						if (dataReadSize == recordReadSize) {
							// A full read is passed as it is. A short read is copied to its exact
							// length, so the parser sees only recorded bytes.
							waveformParser.addByteArray(audioRecordBuffer,
									inputFrequency, audioRecordBufferSize,
									recordReadSize);
						} else {
							// If this was a partial read, copy the portion of
							// the array that we need and pass that on.
							byte[] byteRead = new byte[dataReadSize];

							System.arraycopy(audioRecordBuffer, 0, byteRead,
									0, dataReadSize);

							waveformParser.addByteArray(byteRead,
									inputFrequency, audioRecordBufferSize,
									recordReadSize);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(LOG_TAG, e.toString());
			}

			// stop is called only on an initialized recorder, but release always runs, and the
			// null makes any later run a no-op.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}

			audioRecord.release();
			audioRecord = null;

			// Ends CommandExecutor's second wait, which otherwise times out after 180000 ms, so it
			// can parse the data.
			if (responseMutex != null) {
				synchronized (responseMutex) {
					responseMutex.notifyAll();
				}
			}

			Log.d(LOG_TAG, "ResponseReceiver completed!");
		}
	}
}
