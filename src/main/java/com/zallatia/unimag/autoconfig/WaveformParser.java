/*
 * Gathers recorded audio chunks from the record thread in a concurrent queue, and on parseData
 * joins them into one sample array and searches it for a preamble and a message. For each
 * amplitude base taken from ConfigHelper it derives thresholds and sample-count limits, writes
 * them into the current ConfigParameter, and runs PreambleParser and then DataDecoder on the
 * samples. The first base whose decoded bytes start with the expected prefix makes parseData
 * return true, and running out of bases throws ConfigRetryException. When an SD card is present
 * and a save flag is set, each chunk is also passed to a SaveWorker.
 */
package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.parser.PreambleParser;
import com.zallatia.unimag.util.DataUtil;
import com.zallatia.unimag.util.FileUtil;
import com.zallatia.unimag.util.Log;
import com.zallatia.unimag.util.SaveWorker;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WaveformParser {
    /**
     * Band half-width around the amplitude base, so 0.4 around 30000 gives 18000 to 42000.
     */
    public static final double amplitudeVariance = 0.4;
    /**
     * Start and end thresholds as fractions of the data threshold, e.g. 10800 and 5400 for a data
     * threshold of 18000.
     */
    public static final double START_RATIO = 0.6;
    public static final double END_RATIO = 0.3;
    /**
     * Scales the ideal samples per bit into the streak maximum, so 5 samples per bit gives 8.
     */
    public static final double sampleCountVariance = 0.6;

    public static final String LOG_TAG = "AutoConfig";
    private String manufacturer = "Unknown Manufacturer";
    private String model = "Unknown Model";

    private boolean saveWaveformData = false;
    private boolean saveWaveSampleData = false;

    // save worker:
    private SaveWorker saveWorker;
    /**
     * Makes sure the SaveWorker thread is started only once, even though chunks keep arriving.
     */
    private boolean saveWorkerStarted = false;

    // thread-safe queue filled by the record thread
    private AbstractQueue<byte[]> byteArrayQueue = new ConcurrentLinkedQueue<byte[]>();

    private ConfigHelper configHelper;

    /**
     * Sole constructor for this class. There is no default constructor because this class requires a manufacturer, a
     * model and a ConfigHelper object.
     *
     * @throws InvalidParameterException If the ConfigHelper is null.
     */
    public WaveformParser(String manufacturer, String model,
                          ConfigHelper configHelper) throws InvalidParameterException {
        this.manufacturer = manufacturer;
        this.model = model;

        if (configHelper == null) {
            throw new InvalidParameterException("ConfigParamter can not be null");
        } else {
            this.configHelper = configHelper;
        }

    }

    /**
     * Adds data to the queue until parseData() is called.
     */
    public void addByteArray(byte[] byteArray, int frequency,
                             int audioRecordBufferSize, int readDataSize) {
        // Null chunks are ignored, so the join in parseData never meets a null entry.
        if (byteArray == null) {
            return;
        }

        byteArrayQueue.add(byteArray);

        if (FileUtil.isSDCardPresent() == true
                && (saveWaveformData == true || saveWaveSampleData == true)) {
            // The worker is created for the first chunk that needs saving and gets the helper's
            // current output frequency and baud rate with every chunk.
            if (this.saveWorker == null) {
                this.saveWorker = new SaveWorker(manufacturer, model);
            }

            this.saveWorker.addByteArray(byteArray, frequency,
                    audioRecordBufferSize, readDataSize,
                    this.configHelper.getCurrentOutputFrequency(),
                    this.configHelper.getCurrentBaudRate());
            if (!this.saveWorkerStarted) {
                this.saveWorker.start();
                this.saveWorkerStarted = true;
            }
        }
    }

    /**
     * Sends data off to be parsed and clears the queue of data that has been received.
     *
     * @return If parsed data is successful.
     * @throws ConfigRetryException             If no preamble is found with any amplitude base.
     */
    public boolean parseData() throws ConfigRetryException,
            InvalidDataException, InvalidParameterException,
            ConfigMinorAdjustmentException {
        byte[] byteArray;
        byte[][] readArray;
        int totalSize = 0;
        int sizeSaved = 0;

        // The queue is copied through a toArray snapshot, and the total length is summed first so
        // the joined array is allocated once and filled in queue order.
        Object[] objArr = byteArrayQueue.toArray();
        readArray = new byte[objArr.length][];
        for (int arrCnt = 0; arrCnt < objArr.length; arrCnt++) {
            readArray[arrCnt] = (byte[]) objArr[arrCnt];
            totalSize += readArray[arrCnt].length;
        }

        byteArray = new byte[totalSize];
        sizeSaved = 0;
        for (int arrCnt = 0; arrCnt < readArray.length; arrCnt++) {
            System.arraycopy(readArray[arrCnt], 0, byteArray, sizeSaved, readArray[arrCnt].length);
            sizeSaved += readArray[arrCnt].length;
        }

        byteArrayQueue.clear();
        // An empty queue returns false without taking any amplitude base from the helper.
        if (byteArray.length <= 0) {
            Log.w("AutoConfig", "No data was read from the recorder thread.");
            return false;
        }

        Log.d(LOG_TAG, "Detecting preamble for the array size [" + byteArray.length + "]");

        short[] samples = DataUtil.covertByteArrayToShortArray(byteArray);

        // we have data for preamble detection now

        int amplitudeBase = 0;
        ConfigParameter currentConfig;
        int idealSampleCount;
        PreambleParser preambleParser;
        short dataLowThreshold;
        short dataHighThreshold;
        short startLowThreshold;
        short startHighThreshold;
        short endLowThreshold;
        short endHighThreshold;
        short minSampleCount;
        short maxSampleCount;
        int dataLowAmplitude;
        int dataHighAmplitude;

        while (true) {
            // update and get PREAMBLE detection parameters
            amplitudeBase = this.configHelper.getNextAmplitudeBase();
            if (amplitudeBase == 0) {
                // reached the end of the list
                Log.i(LOG_TAG, "PREAMBLE NOT FOUND");
                throw new ConfigRetryException("InputFrequency");

            } else {
                Log.d(LOG_TAG, "Trying amplitude base [" + amplitudeBase + "]");

                currentConfig = this.configHelper.getCurrentConfigParameter();

                // A base of 30000 gives a band of 18000 to 42000, data thresholds of -18000 and
                // 18000, start thresholds of -10800 and 10800, and end thresholds of -5400 and
                // 5400.
                dataLowAmplitude = (int) (amplitudeBase * (1 - amplitudeVariance));
                dataHighAmplitude = (int) (amplitudeBase * (1 + amplitudeVariance));

                dataLowThreshold = (short) -dataLowAmplitude;
                dataHighThreshold = (short) dataLowAmplitude;

                startLowThreshold = (short) (dataLowThreshold * START_RATIO);
                startHighThreshold = (short) (dataHighThreshold * START_RATIO);
                endLowThreshold = (short) (dataLowThreshold * END_RATIO);
                endHighThreshold = (short) (dataHighThreshold * END_RATIO);

                // Integer quotient: 44100 Hz over a 9600 baud rate gives 4 samples per bit and a
                // streak maximum of 6, while an unknown rate or frequency gives 0 for both.
                if (currentConfig.getBaudRate() == 0
                        || currentConfig.getInputFrequency() == 0) {
                    idealSampleCount = 0;
                } else {
                    idealSampleCount = currentConfig.getInputFrequency()
                            / currentConfig.getBaudRate();
                }

                // no lower limit on the streak length
                minSampleCount = 0;
                maxSampleCount = (short) (idealSampleCount * (1 + sampleCountVariance));

                // The values go onto the ConfigParameter taken from the helper, which both
                // PreambleParser and DataDecoder are built from.
                currentConfig.setStartLowThreshold(startLowThreshold);
                currentConfig.setStartHighThreshold(startHighThreshold);
                currentConfig.setEndLowThreshold(endLowThreshold);
                currentConfig.setEndHighThreshold(endHighThreshold);
                currentConfig.setDataLowThreshold(dataLowThreshold);
                currentConfig.setDataHighThreshold(dataHighThreshold);
                currentConfig.setMinSampleCount(minSampleCount);
                currentConfig.setMaxSampleCount(maxSampleCount);
            }

            preambleParser = new PreambleParser(currentConfig);
            int dataStartPosition = preambleParser.findPreamble(samples);

            //find real data
            if (dataStartPosition > 0) {

                Log.i(LOG_TAG, "===> FOUND PREAMBLE");

                Log.d(LOG_TAG, "Data Start Position = " + dataStartPosition);
                DataDecoder decoder = new DataDecoder(currentConfig);
                byteArray = null;
                // A decoder adjustment failure or an empty result does not end the search; it
                // moves on to the next amplitude base.
                try {
                    byteArray = decoder.parseData(samples, dataStartPosition);
                } catch (ConfigMinorAdjustmentException e) {
                    continue;
                }

                if (byteArray == null || byteArray.length <= 0) {
                    continue;
                }

                Log.d(LOG_TAG, "Byte Array:\n" + DataUtil.printByte(byteArray, 8));
                Log.i(LOG_TAG, "Config Parameter:\n" + currentConfig);

                // The bytes become text in the platform default charset and must start with the
                // expected prefix to count as a real read; a preamble match alone is not enough.
                String realDataString = new String(byteArray);

                // detail checking to the data
                Log.w(LOG_TAG, "Real Data String:\n" + realDataString);

                if (!realDataString.startsWith("IDTSPPMSR")) {
                    Log.w(LOG_TAG, "Real Data String is incorrect! Try the next amplitude value!");
                    // it means that we can not find the real data after
                    // double check. Try next config parameter
                    continue;
                } else {
                    return true;
                }
            }
        }

    }
}
