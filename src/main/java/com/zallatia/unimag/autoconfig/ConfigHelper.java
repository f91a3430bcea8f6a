/*
 * Each getNext call returns a value and also stores it in the one shared ConfigParameter; a 0
 * return means that list is used up, and the 0 is stored too. Output frequencies are queued once,
 * in the constructor. Input frequencies are queued again each time an output frequency is taken,
 * and amplitude bases restart with each input frequency. Buffer and read sizes cycle without end.
 * The frequency and baud lists are static, so an order assigned by a subclass's static block
 * applies to every helper created afterwards.
 */
package com.zallatia.unimag.autoconfig;

import java.util.LinkedList;

/**
 * Walks AutoConfig through the settings to try: every baud rate, with each of them every output
 * frequency, with each of those every input frequency, and for each recording every amplitude base.
 * It keeps the current choice in one ConfigParameter. AutoConfig picks a subclass by maker; it
 * reorders the lists in its static block (see MotorolaConfigHelper). The lists are plain choices:
 * the tree holds no measurements of any device.
 */
public class ConfigHelper {

	/**
	 * Not final, so a subclass static block can assign a new array; every ConfigHelper then reads
	 * that array.
	 */
	protected static int[] OUTPUT_FREQUENCY_LIST = new int[] { 48000, 44100, 24000 };
	protected static int[] INPUT_FREQUENCY_LIST = new int[] { 48000, 44100, 32000, 24000, 22050 };
	protected static int[] BAUD_RATE_LIST = new int[] { 9600, 4800, 2400 };

	/** Amplitude bases for the preamble search, from the 30000 PreambleDetector starts with down. */
	private static final int[] AMPLITUDE_BASE_LIST = new int[] { 30000, 20000, 10000, 5000 };
	/** Recorder buffer as a multiple of AudioRecord's minimum, tried in turn. */
	private static final int[] AUDIO_BUFFER_FACTOR_LIST = new int[] { 4, 8, 16 };
	/** Bytes per read, tried in turn. */
	private static final int[] READ_BUFFER_SIZE_LIST = new int[] { 4096, 8192, 16384 };

	/**
	 * The same object is handed out by getCurrentConfigParameter, so later getNext and setCurrent
	 * calls change what callers already hold.
	 */
	private ConfigParameter currentConfig = new ConfigParameter();
	/**
	 * Index of the next baud rate to hand out; once it reaches the list length, it stays there.
	 */
	private int baudRateIndex = 0;
	private LinkedList<Integer> outputFrequencyQueue = new LinkedList<Integer>();
	private LinkedList<Integer> inputFrequencyQueue = new LinkedList<Integer>();
	private int amplitudeBaseIndex = 0;
	private int audioBufferIndex = 0;
	private int readBufferIndex = 0;
	/**
	 * Counts the input frequencies taken, which is the unit getCurrentExecutionPercent measures.
	 */
	private int testedCount = 0;

	public ConfigHelper(String manufacturer, String model) {
		// PreambleDetector's starting factor: the first half of the preamble is skipped.
		currentConfig.setPreambleFactor((short) 2);
		populateOutputFrequencyQueue();
		populateInputFrequencyQueue();
	}

	/**
	 * The next baud rate, or 0 when all have been tried.
	 */
	public int getNextBaudRate() {
		int baudRate = 0;
		if (baudRateIndex < BAUD_RATE_LIST.length) {
			baudRate = BAUD_RATE_LIST[baudRateIndex++];
		}
		currentConfig.setBaudRate(baudRate);
		return baudRate;
	}

	/**
	 * The next output frequency, or 0 when all have been tried; each one is tried with every input
	 * frequency, so the input queue is refilled.
	 */
	public int getNextOutputFreuqncy() {
		int frequency = 0;
		if (!outputFrequencyQueue.isEmpty()) {
			frequency = outputFrequencyQueue.removeFirst();
			// Refilling here pairs every output frequency with the full input list; for example,
			// taking 48000 queues 48000, 44100, 32000, 24000 and 22050 again.
			populateInputFrequencyQueue();
		}
		currentConfig.setOutputFrequency(frequency);
		return frequency;
	}

	/**
	 * The next input frequency, or 0 when all have been tried; a new recording is searched with
	 * every amplitude base again.
	 */
	public int getNextInputFrequency() {
		int frequency = 0;
		if (!inputFrequencyQueue.isEmpty()) {
			frequency = inputFrequencyQueue.removeFirst();
			// A new input frequency means a new recording, so the amplitude search starts again
			// from the first base.
			amplitudeBaseIndex = 0;
			testedCount++;
		}
		currentConfig.setInputFrequency(frequency);
		return frequency;
	}

	public void populateOutputFrequencyQueue() {
		outputFrequencyQueue.clear();
		for (int frequency : OUTPUT_FREQUENCY_LIST) {
			outputFrequencyQueue.add(frequency);
		}
	}

	public void populateInputFrequencyQueue() {
		inputFrequencyQueue.clear();
		for (int frequency : INPUT_FREQUENCY_LIST) {
			inputFrequencyQueue.add(frequency);
		}
	}

	/**
	 * Share of all baud rate, output and input frequency combinations tried so far, 0 to 100.
	 */
	public int getCurrentExecutionPercent() {
		// With the default lists, total is 3 * 3 * 5 = 45, so after 9 input frequencies the result
		// is 900 / 45 = 20. Integer division rounds down, and Math.min caps the result at 100.
		int total = BAUD_RATE_LIST.length * OUTPUT_FREQUENCY_LIST.length * INPUT_FREQUENCY_LIST.length;
		return Math.min(100, testedCount * 100 / total);
	}

	/**
	 * The next amplitude base, or 0 when all have been tried for this recording.
	 */
	public int getNextAmplitudeBase() {
		int amplitudeBase = 0;
		// Four calls give 30000, 20000, 10000 and 5000, and every later call gives 0 until
		// getNextInputFrequency resets the index.
		if (amplitudeBaseIndex < AMPLITUDE_BASE_LIST.length) {
			amplitudeBase = AMPLITUDE_BASE_LIST[amplitudeBaseIndex++];
		}
		currentConfig.setAmplitudeBase(amplitudeBase);
		return amplitudeBase;
	}

	/**
	 * The recorder buffer for the next try: the minimum times the next factor, in turn.
	 */
	public int getNextAudioBufferSize(int minimumBufferSize) {
		// With a minimum of 3528, calls give 14112, 28224 and 56448, then 14112 again. The modulo
		// on the next line wraps the index, so this size never runs out, unlike the lists above.
		int size = minimumBufferSize * AUDIO_BUFFER_FACTOR_LIST[audioBufferIndex];
		audioBufferIndex = (audioBufferIndex + 1) % AUDIO_BUFFER_FACTOR_LIST.length;
		currentConfig.setAudioRecordBufferSize(size);
		return size;
	}

	/**
	 * The read size for the next try, in turn.
	 */
	public int getNextReadBufferSize() {
		// Cycles 4096, 8192, 16384 and then 4096 again, independently of the frequency and baud
		// walk.
		int size = READ_BUFFER_SIZE_LIST[readBufferIndex];
		readBufferIndex = (readBufferIndex + 1) % READ_BUFFER_SIZE_LIST.length;
		currentConfig.setReadBufferSize(size);
		return size;
	}

	/**
	 * This returns the live object, so a caller who needs a fixed snapshot must copy its values.
	 */
	public ConfigParameter getCurrentConfigParameter() {
		return currentConfig;
	}

	public int getCurrentBaudRate() {
		return currentConfig.getBaudRate();
	}

	public int getCurrentOutputFrequency() {
		return currentConfig.getOutputFrequency();
	}

	public int getCurrentInputFrequency() {
		return currentConfig.getInputFrequency();
	}

	/**
	 * Stored in an int field, so the short widens without loss.
	 */
	public void setCurrentOutputWaveDirection(short direction) {
		currentConfig.setOutputWaveDirection(direction);
	}

	public void setCurrentInputWaveDirection(short direction) {
		currentConfig.setInputWaveDirection(direction);
	}

	public void setCurrentMinSampleCount(short count) {
		currentConfig.setMinSampleCount(count);
	}

	public void setCurrentMaxSampleCount(short count) {
		currentConfig.setMaxSampleCount(count);
	}

	public void setCurrentStartLowThreshold(short threshold) {
		currentConfig.setStartLowThreshold(threshold);
	}

	public void setCurrentStartHighThreshold(short threshold) {
		currentConfig.setStartHighThreshold(threshold);
	}

	public void setCurrentEndLowThreshold(short threshold) {
		currentConfig.setEndLowThreshold(threshold);
	}

	public void setCurrentEndHighThreshold(short threshold) {
		currentConfig.setEndHighThreshold(threshold);
	}

	public void setCurrentDataLowThreshold(short threshold) {
		currentConfig.setDataLowThreshold(threshold);
	}

	public void setCurrentDataHighThreshold(short threshold) {
		currentConfig.setDataHighThreshold(threshold);
	}

	public void setCurrentPreambleFactor(short factor) {
		currentConfig.setPreambleFactor(factor);
	}
}
