/*
 * Decodes one response from PCM byte chunks as they arrive, rather than waiting to collect them
 * all. addByteArray queues chunks (and can copy them to a SaveWorker), and parseData consumes them
 * through waitForNextByteArray. parseData feeds each chunk to one PreambleParserTwo. After the
 * preamble is found, a DataFinder gathers waveform samples from that chunk and the ones after it.
 * The flattened samples then go to DataDecoder. A successful decode or stop clears okToRun and the
 * shared AudioControl still-playing flag, which also ends the recording loop.
 */
package com.zallatia.unimag.parser;

import android.os.Build;

import com.zallatia.unimag.autoconfig.ConfigMinorAdjustmentException;
import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.autoconfig.DataDecoder;
import com.zallatia.unimag.autoconfig.InvalidDataException;
import com.zallatia.unimag.autoconfig.InvalidParameterException;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.DataUtil;
import com.zallatia.unimag.util.FileUtil;
import com.zallatia.unimag.util.Log;
import com.zallatia.unimag.util.SaveWorker;

import java.lang.reflect.Field;
import java.util.AbstractQueue;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandWaveformParserTwo {

	public static final String LOG_TAG = "Command";

	private static String manufacturer = "Unknown Manufacturer";
	private static String model = "Unknown Model";

	private ConfigParameter configParameter;

	static {
		try {
			Field manufacturerField = Build.class.getField("MANUFACTURER");
			manufacturer = (String) manufacturerField.get(new Build());
			Field modelField = Build.class.getField("MODEL");
			model = (String) modelField.get(new Build());
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	private boolean saveWaveformData = false;
	private boolean saveWaveSampleData = false;
	private boolean saveWorkerStarted = false;
	private AbstractQueue<byte[]> byteArrayQueue = new ConcurrentLinkedQueue<byte[]>();
	private boolean hasSDCard = false;
	private SaveWorker saveWorker;
	/**
	 * Never set back to true, so after a successful decode or stop, parseData returns null at
	 * once.
	 */
	private boolean okToRun = true;

	public CommandWaveformParserTwo(ConfigParameter configParameter) {
		this.configParameter = configParameter;

		hasSDCard = FileUtil.isSDCardPresent();

	}

	public void addByteArray(byte[] byteArray, int inputFrequency,
			int audioRecordBufferSize, int readBufferSize) {
		if (byteArray != null) {
			byteArrayQueue.add(byteArray);

			if (saveWaveformData || saveWaveSampleData) {
				if (hasSDCard) {
					if (saveWorker == null) {
						saveWorker = new SaveWorker(LOG_TAG + "-"
								+ manufacturer, model);
					}

					saveWorker.addByteArray(byteArray, inputFrequency,
							audioRecordBufferSize, readBufferSize,
							configParameter.getOutputFrequency(),
							configParameter.getBaudRate());
					if (!saveWorkerStarted) {
						saveWorker.start();
						saveWorkerStarted = true;
					}
				}
			}
		}
	}

	/**
	 * Returns the next queued chunk. If the queue is empty, it polls every 250 ms and returns null
	 * once okToRun or the still-playing flag is cleared. A chunk from the first poll is returned
	 * even if empty, but later polls keep waiting past empty arrays.
	 */
	protected byte[] waitForNextByteArray() {
		byte[] workingArray = byteArrayQueue.poll();
		if (workingArray == null) {
			while (okToRun
					&& (workingArray == null || workingArray.length <= 0)) {
				// An interrupt is swallowed and the wait goes on.
				try {
					Thread.sleep(250);
					if (AudioControl.isStillPlayingAudio()) {
						workingArray = byteArrayQueue.poll();
					} else {
						break;
					}
				} catch (InterruptedException e) {
				}
			}
		}
		return workingArray;
	}

	public byte[] parseData() throws InvalidParameterException {
		byte[] returnData = null;
		byte[] workingArray;
		short[] shortArray;

		int dataStartPosition = 0;

		DataFinder finder;
		// Created once per call and reused for every chunk. The isPreambleStartFound branch below
		// relies on this to carry a preamble start into the next chunk.
		PreambleParserTwo preambleParser = new PreambleParserTwo(
				configParameter);
		while (okToRun) {
			workingArray = waitForNextByteArray();
			if (workingArray == null) {
				// We aren't stopped but there isn't anything coming either
				break;
			}
			Log.d(LOG_TAG, "Parsing preamble for the array size ["
					+ workingArray.length + "]");

			// convert to short array
			shortArray = DataUtil.covertByteArrayToShortArray(workingArray);
			dataStartPosition = preambleParser.findPreamble(shortArray);

			// Only a positive position counts as found.
			if (dataStartPosition > 0) {
				Log.i(LOG_TAG, "[" + LOG_TAG
						+ "] ===> FOUND PREAMBLE at position  = "
						+ dataStartPosition);

				finder = new DataFinder(configParameter);

				Queue<short[]> data = new LinkedList<short[]>();

				// Keep collecting waveform data across byte arrays until the finder is done
				while (okToRun) {
					// The finder appends samples from shortArray to data, starting at
					// dataStartPosition. Collection stops when it returns false or no chunk
					// arrives. Later chunks are scanned from their start, hence the 0 below.
					if (!finder.extractWaveformData(shortArray,
							dataStartPosition, data)) {
						break;
					}

					workingArray = waitForNextByteArray();
					if (workingArray == null) {
						break;
					}
					shortArray = DataUtil.covertByteArrayToShortArray(workingArray);
					dataStartPosition = 0;
				}
				// The samples from all chunks are joined into one array.
				short[] realShortArray = DataUtil
						.convertShortArrayQueueToFlatArray(data);

				DataDecoder decoder = new DataDecoder(configParameter);

				returnData = null;
				try {
					// The flattened samples begin with the data itself, so decoding starts at 0.
					returnData = decoder.parseData(realShortArray, 0);
				} catch (ConfigMinorAdjustmentException e) {
					Log.d(LOG_TAG, e.getMessage());
				} catch (InvalidDataException e) {
					Log.d(LOG_TAG, e.getMessage());
				}

				// On a failed or empty decode the outer loop goes on to the next chunk and
				// searches for a new preamble.
				if (returnData != null && returnData.length > 0) {
					Log.d(LOG_TAG,
							"["
									+ LOG_TAG
									+ "] Byte Array:\n"
									+ DataUtil.printByte(returnData, 8));

					String stringData = new String(returnData);
					Log.w(LOG_TAG, "[" + LOG_TAG + "] Real Data String:\n"
							+ stringData);
					// Success ends both the recording loop, through the shared flag, and any
					// further parsing here, through okToRun.
					AudioControl.setStillPlayingAudio(false);
					okToRun = false;
					return returnData;
				}
			} else if (preambleParser.isPreambleStartFound()) {
				Log.i(LOG_TAG,
						"["
								+ LOG_TAG
								+ "] Found the preamble start. Continue with the next byte array");
			} else {
				Log.i(LOG_TAG, "[" + LOG_TAG + "] PREAMBLE NOT FOUND");
			}
		}
		return null;
	}

	/**
	 * Ends the parse loops here, and through the shared flag ends the recording loop. A pending
	 * waitForNextByteArray returns null on its next 250 ms check.
	 */
	public void stop() {
		okToRun = false;
		AudioControl.setStillPlayingAudio(false);
	}
}
