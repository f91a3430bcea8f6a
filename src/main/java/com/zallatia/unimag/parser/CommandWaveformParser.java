/*
 * Collects raw PCM byte chunks and decodes one response from all of them at once. addByteArray
 * queues each non-null chunk and can also pass it to a SaveWorker. parseData takes everything
 * queued so far, joins it into one buffer and clears the queue. It then converts the bytes to
 * 16-bit samples, looks for the preamble with PreambleParser and decodes the data after it with
 * DataDecoder. On success it clears the shared AudioControl still-playing flag.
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
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandWaveformParser {

	public static final String LOG_TAG = "Command";

	private static String manufacturer = "Unknown Manufacturer";
	private static String model = "Unknown Model";

	private ConfigParameter configParameter;

	static {
		// Reads Build.MANUFACTURER and Build.MODEL by reflection. On any of the caught exceptions
		// the trace is printed and the "Unknown" defaults stay. These names are only used to
		// create the SaveWorker.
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

	/**
	 * Chunks are also handed to a SaveWorker only when one of these flags is true and an SD card
	 * was present at construction. The worker is created and started on the first such chunk.
	 */
	private boolean saveWaveformData = false;
	private boolean saveWaveSampleData = false;
	private boolean saveWorkerStarted = false;
	/**
	 * A concurrent queue, so chunks can be added on one thread while parseData drains them on
	 * another.
	 */
	private AbstractQueue<byte[]> byteArrayQueue = new ConcurrentLinkedQueue<byte[]>();
	private boolean hasSDCard = false;
	private SaveWorker saveWorker;

	public CommandWaveformParser(ConfigParameter configParameter) {
		this.configParameter = configParameter;

		hasSDCard = FileUtil.isSDCardPresent();

	}

	public void addByteArray(byte[] byteArray, int inputFrequency,
			int audioRecordBufferSize, int readBufferSize) {
		// A null chunk is ignored. Every other chunk, even an empty one, is queued.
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
	 * Parse the data and return as a byte array. All queued byte arrays are
	 * merged to make sure it has the whole preamble and data pattern.
	 * 
	 * @return The decoded data as a byte array, or null if none was found
	 * @throws InvalidParameterException
	 */
	public byte[] parseData() throws InvalidParameterException {
		byte[] returnData = null;
		short[] shortArray;

		int dataStartPosition = 0;
		byte[] byteArray = null;

		byte[][] readArray;
		byte[] returnArray;
		int returnArraySize = 0;

		// Snapshot in queue order. For example, chunks of 3200, 3200 and 1000 bytes give a
		// returnArraySize of 7400 and copy offsets of 0, 3200 and 6400.
		Object[] objectArray = byteArrayQueue.toArray();
		readArray = new byte[objectArray.length][];
		for (int i = 0; i < objectArray.length; i++) {
			readArray[i] = (byte[]) objectArray[i];
			returnArraySize += readArray[i].length;
		}
		returnArray = new byte[returnArraySize];
		int startIndex = 0;
		for (int i = 0; i < readArray.length; i++) {
			byte[] thisArray = readArray[i];
			System.arraycopy(thisArray, 0, returnArray, startIndex,
					thisArray.length);
			startIndex += thisArray.length;
		}
		byteArray = returnArray;
		// Clearing here means the next call only sees chunks queued after this one.
		byteArrayQueue.clear();

		if (byteArray.length > 0) {
			Log.d(LOG_TAG, "Parsing preamble for the array size ["
					+ byteArray.length + "]");

			// convert to short array
			shortArray = DataUtil.covertByteArrayToShortArray(byteArray);

			PreambleParser preambleParser = new PreambleParser(configParameter);

			dataStartPosition = preambleParser.findPreamble(shortArray);

			// Only a positive start position counts as found. Zero and negative results both take
			// the not-found branch.
			if (dataStartPosition > 0) {
				Log.i(LOG_TAG, "[" + LOG_TAG + "] ===> FOUND PREAMBLE");
				Log.d(LOG_TAG, "[" + LOG_TAG
						+ "] Data Start Position = " + dataStartPosition);

				DataDecoder decoder = new DataDecoder(configParameter);

				returnData = null;
				// Decoder exceptions are only logged and leave returnData null, so the caller gets
				// null.
				try {
					returnData = decoder.parseData(shortArray,
							dataStartPosition);
				} catch (ConfigMinorAdjustmentException e) {
					Log.d(LOG_TAG, e.getMessage());
				} catch (InvalidDataException e) {
					Log.d(LOG_TAG, e.getMessage());
				}

				if (returnData != null && returnData.length > 0) {
					Log.d(LOG_TAG,
							"["
									+ LOG_TAG
									+ "] Byte Array:\n"
									+ DataUtil.printByte(returnData, 8));

					String stringData = new String(returnData);
					Log.w(LOG_TAG, "[" + LOG_TAG + "] Real Data String:\n"
							+ stringData);
					// Clearing the shared flag ends the recording loop that feeds this parser's
					// chunks.
					AudioControl.setStillPlayingAudio(false);
				} else {
					// An empty decode result is returned as null, the same as no data.
					returnData = null;
				}
			} else {
				Log.i(LOG_TAG, "[" + LOG_TAG + "] PREAMBLE NOT FOUND");
			}
		} else
			Log.w(LOG_TAG, "No data was read from the " + "ResponseReceiver.");
		return returnData;
	}

}
