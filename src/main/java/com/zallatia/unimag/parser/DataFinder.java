/*
 * A caller feeds the recorded arrays of one data block to one DataFinder, in order. quietCount
 * carries over between calls, so a quiet run split across two arrays still counts as a single run
 * and ends the data.
 */
package com.zallatia.unimag.parser;

import com.zallatia.unimag.autoconfig.ConfigParameter;

import java.util.Queue;

/**
 * Collects the waveform after a preamble, across as many recorded arrays as it spans. The data ends
 * where DataDecoder stops reading: maxSampleCount * 20 quiet samples in a row, quiet meaning strictly
 * between the data thresholds.
 */
public class DataFinder {
	private ConfigParameter configParameter;
	private int quietCount = 0;

	public DataFinder(ConfigParameter configParameter) {
		this.configParameter = configParameter;
	}

	/**
	 * Adds samples from startPos on to out, up to the end of the data.
	 *
	 * @return true while more arrays are needed, false once the end was found
	 */
	public boolean extractWaveformData(short[] samples, int startPos, Queue<short[]> out) {
		int endQuietCount = configParameter.getMaxSampleCount() * 20;
		int low = configParameter.getDataLowThreshold();
		int high = configParameter.getDataHighThreshold();
		int i = startPos;
		boolean found = false;
		while (i < samples.length && !found) {
			// The comparison is strict, so a sample equal to either threshold counts as loud and
			// resets the run.
			if (samples[i] > low && samples[i] < high) {
				quietCount++;
			} else {
				quietCount = 0;
			}
			i++;
			// With maxSampleCount 3, the end is the 60th quiet sample in a row, and that sample is
			// the last one copied into the part.
			found = quietCount >= endQuietCount;
		}
		// If startPos equals samples.length, the part is empty and the method returns true.
		short[] part = new short[i - startPos];
		System.arraycopy(samples, startPos, part, 0, part.length);
		out.add(part);
		return !found;
	}
}
