/*
 * Records mono 16-bit PCM from the microphone and passes each chunk it reads to a
 * CommandWaveformParserTwo. initialize must run before run: it builds the AudioRecord and the
 * buffer pool from ConfigParameter values. run records until the shared AudioControl still-playing
 * flag is cleared, okToRun turns false, or the read cap is passed, and then stops and releases the
 * recorder. The parser clears the same flag once it has decoded a response, so either side can end
 * recording.
 */
package com.zallatia.unimag.command;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.autoconfig.InvalidParameterException;
import com.zallatia.unimag.parser.CommandWaveformParserTwo;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.ByteArrayPool;
import com.zallatia.unimag.util.Log;

public class ResponseReceiverTwo extends CommandWorker {

	public static final String LOG_TAG = "Command";

	public static final int PCM_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	public static final int RECORD_CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_MONO;

	/**
	 * Read cap for run. Once readCounter passes it the still-playing flag is cleared, so one pass
	 * of run reads at most 81 chunks. Half of it (40) sizes the buffer pool.
	 */
	int NUMBER_OF_READ = 80;
	ByteArrayPool byteArrayPool;

	private int audioRecordBufferSize;
	int readBufferSize;

	private ConfigParameter configParameter;

	private CommandWaveformParserTwo waveformParser;

	private int inputFrequency;

	private AudioRecord audioRecord;

	public ResponseReceiverTwo(ConfigParameter configParameter,
			CommandWaveformParserTwo waveformParser) {
		this.configParameter = configParameter;
		this.waveformParser = waveformParser;

	}

	public void initialize() throws Exception {
		inputFrequency = configParameter.getInputFrequency();
		// The recorder's buffer is four times the configured size. run also passes this scaled
		// value to the parser as audioRecordBufferSize.
		audioRecordBufferSize = configParameter.getAudioRecordBufferSize() * 4;

		try {
			int tryLimit = 2;
			int minBufferSize = AudioRecord.getMinBufferSize(inputFrequency,
					RECORD_CHANNEL, PCM_ENCODING);
			// getMinBufferSize returns a negative error code when the rate or format is not
			// supported, so a non-positive value means recording cannot start.
			if (minBufferSize <= 0) {
				throw new InvalidParameterException(
						"Audio device has an invalid minimum buffer size : "
								+ minBufferSize);
			}

			// Retry once if the recorder does not initialize
			for (int i = 0; i < tryLimit; i++) {
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						inputFrequency, RECORD_CHANNEL, PCM_ENCODING,
						audioRecordBufferSize);
				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					break;
				}
				audioRecord.release();
				audioRecord = null;
				// After the second failed attempt the loop gives up. The failed recorder was
				// already released and nulled, so the catch below has nothing left to release.
				if (i >= (tryLimit - 1)) {
					throw new InvalidParameterException(
							"Audio Record was not created properly");
				}
			}
		} catch (IllegalArgumentException iae) {
			Log.i(LOG_TAG, "Record Thread: " + iae.getMessage());
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
			// Rethrown after cleanup so the caller sees the original failure.
			throw iae;
		} catch (Exception e) {
			Log.i(LOG_TAG, "Record Thread: " + e.getMessage());
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
			throw e;
		}

		readBufferSize = configParameter.getReadBufferSize();
		byteArrayPool = new ByteArrayPool(NUMBER_OF_READ / 2,
				readBufferSize);

	}

	@Override
	public void run() {
		// audioRecord is null when initialize failed or a previous run finished, and then nothing
		// is recorded.
		if (audioRecord != null) {
			int totalByteRead = 0;
			int readCounter = 0;

			// Set first so the loop condition holds. The read cap or the parser clears it to end
			// recording.
			AudioControl.setStillPlayingAudio(true);
			Log.v(LOG_TAG, "ResponseReceiver starts to record");
			audioRecord.startRecording();

			Log.d(LOG_TAG, "ResponseReceiver starts to read");

			try {
				while (okToRun && AudioControl.isStillPlayingAudio()) {
					readCounter++;

					// Trace: on the 81st pass readCounter is 81 and the flag is cleared. That pass
					// still reads and hands over its data, and then the loop condition fails.
					if (readCounter > NUMBER_OF_READ) {
						AudioControl.setStillPlayingAudio(false);
					}
					byte[] audioRecordBuffer = byteArrayPool.get();

					int dataReadSize = audioRecord.read(audioRecordBuffer, 0,
							readBufferSize);
					totalByteRead += dataReadSize;

					Log.v(LOG_TAG, "Read " + dataReadSize + "/"
							+ readBufferSize + "(" + totalByteRead
							+ ") bytes");

					if (dataReadSize > 0) {
						// A full read hands the pool buffer itself to the parser, not a copy.
						if (dataReadSize == readBufferSize) {
							waveformParser.addByteArray(audioRecordBuffer,
									inputFrequency, audioRecordBufferSize,
									readBufferSize);
						} else {
							// Partial read: pass only the bytes actually read
							byte[] byteRead = new byte[dataReadSize];
							System.arraycopy(audioRecordBuffer, 0, byteRead, 0,
									dataReadSize);
							waveformParser.addByteArray(byteRead,
									inputFrequency, audioRecordBufferSize,
									readBufferSize);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(LOG_TAG, "READING EXCEPTION: " + e.toString());
			}

			// stop is only called on an initialized recorder. release always runs, and nulling the
			// field makes a later run do nothing.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}
			audioRecord.release();
			audioRecord = null;

			Log.d(LOG_TAG, "ResponseReceiver completed!");
		}
	}
}
