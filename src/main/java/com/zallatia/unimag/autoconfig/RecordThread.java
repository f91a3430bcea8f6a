/*
 * Records mono 16-bit microphone audio at a candidate frequency and hands each chunk it reads to a
 * WaveformParser. initializeAudioRecord must succeed first, building the AudioRecord and taking
 * buffer sizes from ConfigHelper. run then starts recording, notifies recordMutex and waits on
 * playMutex until the play side signals before it reads anything. Reading ends when AudioControl
 * reports that playback is over or after more than 256 KB, and then the recorder is released.
 * recordMutex is notified on exit, including when no recorder was set up, so a waiter is woken
 * either way.
 */
package com.zallatia.unimag.autoconfig;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.Log;

/**
 *
 * This thread reads data from the microphone. When it has read enough data, it
 * also wakes up PlayThread by notifying them.
 */
public class RecordThread implements Runnable {

    public static final String LOG_TAG = "AutoConfig";
    public static final int RECORD_CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    public static final int PCM_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private WaveformParser waveformParser;

    /**
     * Bytes asked for in each read, taken from ConfigHelper at the end of every successful
     * initialization, including one with frequency 0.
     */
    private int readBufferSize;

    /**
     * Internal AudioRecord buffer size that ConfigHelper picks from the platform minimum; it is
     * also passed to the parser with each chunk.
     */
    private int audioRecordBufferSize;

    private int inputFrequency;

    // mutex to signal this thread has failed or is now capturing data
    private Object recordMutex = null;

    // mutex from the play thread
    private Object playMutex = null;

    private AudioRecord audioRecord = null;

    private ConfigHelper configHelper;

    /**
     * Sole constructor for this class. There is no default constructor because this class requires some variables.
     */
    RecordThread(WaveformParser waveformParser, Object recordMutex, Object playMutex, ConfigHelper configHelper) {
        this.waveformParser = waveformParser;
        this.recordMutex = recordMutex;
        this.playMutex = playMutex;
        this.configHelper = configHelper;
    }

    /**
     * A frequency of 0 skips recorder creation and only fetches a read buffer size, leaving
     * audioRecord and inputFrequency as they were.
     */
    public void initializeAudioRecord(int candidiateFrequency) throws
            ConfigMinorAdjustmentException {
        if (candidiateFrequency != 0) {
            try {
                int minimumBufferSize = AudioRecord.getMinBufferSize(
                        candidiateFrequency, RECORD_CHANNEL, PCM_ENCODING);

                // A non-positive minimum is the platform's error result for an unsupported
                // frequency or format, so no recorder is built.
                if (minimumBufferSize <= 0) {
                    this.configHelper.getNextAudioBufferSize(4096);
                    throw new ConfigMinorAdjustmentException(
                            "Audio device has an invalid minimum buffer size : "
                                    + minimumBufferSize);
                }

                this.audioRecordBufferSize = this.configHelper.getNextAudioBufferSize(minimumBufferSize);

                Log.i(LOG_TAG, "Trying with Input Frequency = ["
                        + candidiateFrequency + "]");
                Log.i(LOG_TAG, "Trying with Minimun Buffer  = ["
                        + minimumBufferSize + "]");
                Log.d(LOG_TAG, "Trying with Buffer  = ["
                        + audioRecordBufferSize + "]");

                this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        candidiateFrequency, RECORD_CHANNEL, PCM_ENCODING,
                        audioRecordBufferSize);

                // The AudioRecord constructor can return an object that failed to initialize; it
                // is released at once to free its native resources, and the field is cleared so
                // run will not use it.
                if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    this.audioRecord.release();
                    this.audioRecord = null;
                    throw new ConfigMinorAdjustmentException(
                            "Audio Record was not created properly");
                }

                // inputFrequency is set only once the recorder is ready, so together with a
                // non-null audioRecord it marks a usable setup for run.
                inputFrequency = candidiateFrequency;

                Log.d(LOG_TAG, "Record Thread: Input Frequency = ["
                        + inputFrequency + "]");
                Log.d(LOG_TAG, "Record Thread: Minimum Buffer  = ["
                        + minimumBufferSize + "]");
                Log.i(LOG_TAG, "Record Thread: Audio Record Buffer  = ["
                        + audioRecordBufferSize + "]");
            } catch (IllegalArgumentException iae) {
                Log.i(LOG_TAG, "Record Thread: " + iae.getMessage());
                if (this.audioRecord != null) {
                    this.audioRecord.release();
                    this.audioRecord = null;
                }
                this.configHelper.getNextReadBufferSize();

                throw new ConfigMinorAdjustmentException(iae.getMessage());

            } catch (Exception e) {
                Log.i(LOG_TAG, "Record Thread: " + e.getMessage());
                if (this.audioRecord != null) {
                    this.audioRecord.release();
                    this.audioRecord = null;
                }
                this.configHelper.getNextReadBufferSize();

                throw new ConfigMinorAdjustmentException(e.getMessage());
            }
        }

        this.readBufferSize = this.configHelper.getNextReadBufferSize();
        Log.i(LOG_TAG, "Record Thread: Read Record Buffer  = ["
                + readBufferSize + "]");

    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        // Without recordMutex there is nothing to notify, so the thread exits before touching the
        // recorder.
        if (this.recordMutex == null) {
            Log.w(LOG_TAG, "Record Thread: record mutex is null");
            return;
        }

        if (this.audioRecord != null && this.inputFrequency > 0) {
            Log.v(LOG_TAG, "RecordThread starts to record");
            this.audioRecord.startRecording();

            // notify main thread that they can start playing. The RecordThread
            // has just started recording the data. playMutex is held from here until wait(),
            // so the PlayThread's signal cannot come before this thread waits for it.

            synchronized (this.playMutex) {
            synchronized (recordMutex) {
                Log.v(LOG_TAG, "RecordThread is ready. Notifying the main thread...");
                recordMutex.notify();
            }

            // wait for PlayThread to notify before we can start recording and
            // parsing the input data.
                try {
                    Log.v(LOG_TAG, "RecordThread waits for the PlayThread...");
                    // wait releases playMutex, which lets the play side enter its synchronized
                    // block and notify; an interrupt is only logged, and reading goes ahead
                    // anyway.
                    this.playMutex.wait();
                } catch (InterruptedException e) {
                    Log.v(LOG_TAG, "RecordThread is interrupted");

                }
            }

            Log.d(LOG_TAG, "RecordThread starts to read");
            int byteRead = 0;
            int i = 0;

            byte[] readdata = new byte[readBufferSize];

            byte[] dataByteRead;

            try {
                while (AudioControl.isStillPlayingAudio()) {
                    // ===== RECORD AUDIO DATA =====

                    byteRead = audioRecord.read(readdata, 0, readBufferSize);

                    i = i + byteRead;

                    Log.v(LOG_TAG, "Read " + byteRead + "/" + readBufferSize + "(" + i + ")" + " bytes");

                    // At 16-bit mono, 256 KB is 131072 samples, about 2.97 seconds at 44100 Hz;
                    // playMutex is notified so a play side waiting on it is released when
                    // recording stops.
                    if (i > 1024 * 256) {
                        // stop after 256KB of data and wake up the play thread
                        synchronized (this.playMutex) {
                            this.playMutex.notifyAll();
                        }
                        break;
                    }

                    if (byteRead > 0) {
                        // readdata is reused by every read, so each chunk is copied into its own
                        // array before queuing; queuing readdata itself would let later reads
                        // overwrite data already queued.
                        dataByteRead = new byte[byteRead];
                        System.arraycopy(readdata, 0, dataByteRead, 0, byteRead);

                        this.waveformParser.addByteArray(dataByteRead, this.inputFrequency,
                                audioRecordBufferSize, readBufferSize);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.w(LOG_TAG, ex.toString());
            }

            // stop is only valid on an initialized recorder, while release runs either way to free
            // the native resources.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }

            audioRecord.release();
            audioRecord = null;
        }

        synchronized (recordMutex) {
            recordMutex.notifyAll();
        }

        Log.d(LOG_TAG, "RecordThread completed!");
    }

}
