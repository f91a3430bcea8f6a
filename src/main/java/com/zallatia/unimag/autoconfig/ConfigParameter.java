/*
 * A plain holder with no checks: every field starts at 0 and keeps whatever it is set to.
 * ConfigHelper fills it step by step during the search. DataFinder reads the data thresholds and
 * maxSampleCount from it, and ConfigFileUtil saves and restores it through toString. The output
 * wave direction is an int, while the input one is a short.
 */
package com.zallatia.unimag.autoconfig;

/**
 * One set of audio settings for talking to the reader: rates, buffer sizes, the amplitude the
 * preamble search expects, the thresholds and run lengths the decoder reads with, and both wave
 * directions.
 */
public class ConfigParameter {
	/**
	 * Set by ConfigHelper to 9600, 4800 or 2400 in some order, or to 0 once the list runs out.
	 */
	private int baudRate;
	/**
	 * Set to 0 once ConfigHelper's input queue is empty; outputFrequency behaves the same way for
	 * the output queue.
	 */
	private int inputFrequency;
	private int outputFrequency;
	private int outputWaveDirection;
	/**
	 * The AudioRecord minimum times 4, 8 or 16, as ConfigHelper cycles through the factors.
	 */
	private int audioRecordBufferSize;
	/**
	 * 4096, 8192 or 16384, cycled by ConfigHelper.
	 */
	private int readBufferSize;
	/**
	 * From 30000 down to 5000, or 0 after all four bases have been tried for one recording.
	 */
	private int amplitudeBase;
	private short minSampleCount;
	/**
	 * DataFinder ends the data after maxSampleCount * 20 quiet samples; for example, 3 gives 60.
	 * The product is taken in int, so no short value can overflow it.
	 */
	private short maxSampleCount;
	private short startLowThreshold;
	private short startHighThreshold;
	private short endLowThreshold;
	private short endHighThreshold;
	/**
	 * Together with dataLowThreshold, bounds a quiet sample, which must lie strictly between the
	 * two.
	 */
	private short dataLowThreshold;
	private short dataHighThreshold;
	/**
	 * ConfigHelper's constructor starts this at 2.
	 */
	private short preambleFactor;
	private short inputWaveDirection;

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getInputFrequency() {
		return inputFrequency;
	}

	public void setInputFrequency(int inputFrequency) {
		this.inputFrequency = inputFrequency;
	}

	public int getOutputFrequency() {
		return outputFrequency;
	}

	public void setOutputFrequency(int outputFrequency) {
		this.outputFrequency = outputFrequency;
	}

	public int getOutputWaveDirection() {
		return outputWaveDirection;
	}

	public void setOutputWaveDirection(int outputWaveDirection) {
		this.outputWaveDirection = outputWaveDirection;
	}

	public int getAudioRecordBufferSize() {
		return audioRecordBufferSize;
	}

	public void setAudioRecordBufferSize(int audioRecordBufferSize) {
		this.audioRecordBufferSize = audioRecordBufferSize;
	}

	public int getReadBufferSize() {
		return readBufferSize;
	}

	public void setReadBufferSize(int readBufferSize) {
		this.readBufferSize = readBufferSize;
	}

	public int getAmplitudeBase() {
		return amplitudeBase;
	}

	public void setAmplitudeBase(int amplitudeBase) {
		this.amplitudeBase = amplitudeBase;
	}

	public short getMinSampleCount() {
		return minSampleCount;
	}

	public void setMinSampleCount(short minSampleCount) {
		this.minSampleCount = minSampleCount;
	}

	public short getMaxSampleCount() {
		return maxSampleCount;
	}

	public void setMaxSampleCount(short maxSampleCount) {
		this.maxSampleCount = maxSampleCount;
	}

	public short getStartLowThreshold() {
		return startLowThreshold;
	}

	public void setStartLowThreshold(short startLowThreshold) {
		this.startLowThreshold = startLowThreshold;
	}

	public short getStartHighThreshold() {
		return startHighThreshold;
	}

	public void setStartHighThreshold(short startHighThreshold) {
		this.startHighThreshold = startHighThreshold;
	}

	public short getEndLowThreshold() {
		return endLowThreshold;
	}

	public void setEndLowThreshold(short endLowThreshold) {
		this.endLowThreshold = endLowThreshold;
	}

	public short getEndHighThreshold() {
		return endHighThreshold;
	}

	public void setEndHighThreshold(short endHighThreshold) {
		this.endHighThreshold = endHighThreshold;
	}

	public short getDataLowThreshold() {
		return dataLowThreshold;
	}

	public void setDataLowThreshold(short dataLowThreshold) {
		this.dataLowThreshold = dataLowThreshold;
	}

	public short getDataHighThreshold() {
		return dataHighThreshold;
	}

	public void setDataHighThreshold(short dataHighThreshold) {
		this.dataHighThreshold = dataHighThreshold;
	}

	public short getPreambleFactor() {
		return preambleFactor;
	}

	public void setPreambleFactor(short preambleFactor) {
		this.preambleFactor = preambleFactor;
	}

	public short getInputWaveDirection() {
		return inputWaveDirection;
	}

	public void setInputWaveDirection(short inputWaveDirection) {
		this.inputWaveDirection = inputWaveDirection;
	}

	@Override
	public String toString() {
		// These labels are the keys ConfigFileUtil reads back. Renaming a label, or reading a key
		// that older saved files lack, makes those files load as null.
		return "baudRate=" + baudRate + "\ninputFrequency=" + inputFrequency
				+ "\noutputFrequency=" + outputFrequency + "\noutputWaveDirection=" + outputWaveDirection
				+ "\naudioRecordBufferSize=" + audioRecordBufferSize + "\nreadBufferSize=" + readBufferSize
				+ "\namplitudeBase=" + amplitudeBase + "\nminSampleCount=" + minSampleCount
				+ "\nmaxSampleCount=" + maxSampleCount + "\nstartLowThreshold=" + startLowThreshold
				+ "\nstartHighThreshold=" + startHighThreshold + "\nendLowThreshold=" + endLowThreshold
				+ "\nendHighThreshold=" + endHighThreshold + "\ndataLowThreshold=" + dataLowThreshold
				+ "\ndataHighThreshold=" + dataHighThreshold + "\npreambleFactor=" + preambleFactor
				+ "\ninputWaveDirection=" + inputWaveDirection;
	}
}
