/*
 * Searches signed audio samples for a preamble of repeated 0x5 ten-bit symbols followed by two 0x6
 * symbols, in either polarity, and records what it saw while searching. findPreamble probes every
 * hundredth sample for a spot where three samples leave the start threshold band and checks
 * amplitudes over a window sized from baud rate and input frequency. It then turns same-sign run
 * lengths into bits and matches them as ten-bit symbols. Instance fields keep the extremes of the
 * probed samples, whether the start band was ever left and whether any bit was decoded; nothing in
 * this class resets them, so they accumulate over calls on one instance.
 */
package com.zallatia.unimag.parser;

import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.util.Log;

import java.util.BitSet;

public class PreambleParserTwo {

    /**
     * Cleared on the first probed sample outside the open start band, and stays false for the life
     * of the instance afterwards.
     */
    boolean alwaysBetweenStartLowAndHigh = true;
    /**
     * The extremes start at the opposite limits so the first probed sample replaces both; only
     * every hundredth sample, up to where scanning stops, is considered.
     */
    short lowestSample = Short.MAX_VALUE;
    short highestSample = Short.MIN_VALUE;
    /**
     * Set once any run is decoded into bits; from then on, windows are evaluated from the probe
     * position without the preamble skip, in this call and later ones.
     */
    boolean preambleStartFound = false;

    public static final String LOG_TAG = "PreambleParser";
    public static final int PREAMBLE_DATA_COUNT = 30;
    public static final int DATA_LENGTH = 10;
    public static final double MINIMUM_SAMPLE_RATE = 0.78;
    public static final double amplitudeVariance = 0.4;

    /**
     * Set bits 2, 3, 6, 7 and 9 mirror the 0x5 pattern listed in findPreamble, with bit 0 as the
     * first received bit.
     */
    public static BitSet X_5 = new BitSet(DATA_LENGTH);
    public static BitSet X_5_INVERTED;
    public static BitSet X_6;
    public static BitSet X_6_INVERTED;

    static {
        X_5.set(2);
        X_5.set(3);
        X_5.set(6);
        X_5.set(7);
        X_5.set(9);
        // Flipping bits 0 to 9 gives the patterns seen when the signal arrives with reversed sign.
        X_5_INVERTED = (BitSet) X_5.clone();
        X_5_INVERTED.flip(0, DATA_LENGTH);
        X_6 = new BitSet(DATA_LENGTH);
        X_6.set(1);
        X_6.set(4);
        X_6.set(6);
        X_6.set(7);
        X_6.set(9);
        X_6_INVERTED = (BitSet) X_6.clone();
        X_6_INVERTED.flip(0, DATA_LENGTH);
    }

    ConfigParameter configParameter;
    public PreambleParserTwo(ConfigParameter configParameter) {
        this.configParameter = configParameter;
    }

    /**
     * Returns the index of the first sample after the run that completed the second 0x6, or -1
     * when the buffer is null or empty or no preamble is located; a null or empty buffer leaves
     * the fields untouched.
     */
    public int findPreamble(short[] dataBuffer) {
        // preamble definition:
        // waveform starts with idle, then a stream of 0x5 symbols followed by two 0x6 symbols
        // 0x5 = 0 0 1 1 0 0 1 1 0 1
        // 0x6 = 0 1 0 0 1 0 1 1 0 1
        //

        int ret = -1;
        if (dataBuffer == null || dataBuffer.length <= 0) {
            return ret;
        }

        // range check: 40% on both sides
        int amplitudeBase = configParameter.getAmplitudeBase();
        // Truncating casts on a band of 60% to 140% of the base, applied to absolute sample
        // values.
        int rangeLow = (int)(amplitudeBase*(1-amplitudeVariance)); // 60% of base
        int rangeHigh = (int)(amplitudeBase*(1 + amplitudeVariance)); // 140% of base
        short dataLow = configParameter.getDataLowThreshold();
        short dataHigh = configParameter.getDataHighThreshold();
        short startLow = configParameter.getStartLowThreshold();
        short startHigh = configParameter.getStartHighThreshold();
        short endLow = configParameter.getEndLowThreshold();
        short endHigh = configParameter.getEndHighThreshold();
        short preambleFactor = configParameter.getPreambleFactor();
        short direciton = configParameter.getInputWaveDirection();

        int samplePerSymbol = 0;
        if (configParameter.getBaudRate() != 0 &&
                configParameter.getInputFrequency() != 0) {
            // Samples per bit by integer division; it remains 0 when baud rate or frequency is
            // zero, leaving an empty window that is skipped for every probe.
            samplePerSymbol = configParameter.getInputFrequency() / configParameter.getBaudRate();
        }
        configParameter.getMinSampleCount();
        // any streak length is accepted as lower bound
        int minSampleCount = 0;
        int maxSampleCount = configParameter.getMaxSampleCount();
        // The window covers 300 bit periods' worth of samples, e.g. 40 × 300 = 12000.
        int dataItemCount = samplePerSymbol*(PREAMBLE_DATA_COUNT*DATA_LENGTH);
        Log.v(LOG_TAG, "   DATA RANGE LOW : [" + rangeLow + "]");
        Log.v(LOG_TAG, "   DATA RAMGE HIGH: [" + rangeHigh + "]");
        Log.v(LOG_TAG, "Start evaluating waveform ...");
        int dataCount = 0;

        BitSet rawData = new BitSet(dataBuffer.length);
        // Only every hundredth sample is probed, so both the candidate starts and the recorded
        // extremes come from that subsample.
        for (int i = 0; i < dataBuffer.length; i+= 100) {
            // skip a bunch to speed up
            int dataBufferItem = dataBuffer[i];

            if (dataBufferItem < lowestSample) {
                // The cast keeps the value unchanged, because it was read from a short array.
                lowestSample = (short)dataBufferItem;
            }

            if (dataBufferItem > highestSample) {
                highestSample = (short)dataBufferItem;
            }

            // some simple check for start any preamble
            if (dataBufferItem > startLow && dataBufferItem < startHigh) {
                continue;
            }
            alwaysBetweenStartLowAndHigh = false;
            // The two following samples must also leave the band before evaluation, which filters
            // isolated spikes; at the buffer end, absent neighbours are not required.
            if (i+1 < dataBuffer.length) {
                int nextItem = dataBuffer[i+1];
                if (nextItem > startLow && nextItem < startHigh) {
                    continue;
                }
            }
            if (i+2 < dataBuffer.length) {
                int nextItem = dataBuffer[i+2];
                if (nextItem > startLow && nextItem < startHigh) {
                    continue;
                }
            }

            // start eval from here
            int skippedSampleCount = 0;
            // Before any bit has been decoded, the window starts dataItemCount / preambleFactor
            // samples after the probe (e.g. 12000 / 4 = 3000). Afterwards, the whole window starts
            // at the probe itself; a factor of 0 never skips.
            if (!preambleStartFound) { // skip part of the preamble only until its start was seen
                if (preambleFactor == 0) {
                    skippedSampleCount = 0;
                } else {
                    skippedSampleCount = dataItemCount/preambleFactor;
                }
            }
            int evalDataItemCount = dataItemCount - skippedSampleCount;
            int  evalStart = i + skippedSampleCount;
            Log.v(LOG_TAG, "     Evaluating start position [" + evalStart + "] (" + dataBufferItem + ") out of [" + dataBuffer.length + "]");

            // Because the probe position only grows, a window that overruns the buffer ends the
            // whole scan.
            if (evalStart + evalDataItemCount > dataBuffer.length) {
                // we are really running out of samples ...
                break;
            }

            // eval this data set
            // at least MINIMUM_SAMPLE_RATE of the samples should be within range
            int inRangeSamples = 0;
            for (int j = evalStart; j < evalStart + evalDataItemCount; j++) {
                if (Math.abs(dataBuffer[j]) >= rangeLow && Math.abs(dataBuffer[j]) <= rangeHigh) { // test by using absolute
                    inRangeSamples += 1;
                }
            }

            // Guards against dividing by zero and against windows where nothing is near the
            // expected amplitude.
            if (inRangeSamples == 0 || evalDataItemCount == 0) {
                continue;
            }
            double inRangeRatio = (double)inRangeSamples/(double)evalDataItemCount;
            Log.d(LOG_TAG, " Data in range [" + inRangeRatio + "]. Minimum [" + MINIMUM_SAMPLE_RATE + "]");
            if (inRangeRatio < MINIMUM_SAMPLE_RATE) {
                // Below half the required ratio, i jumps to evalStart, so the next probe lands 100
                // samples past it.
                if (inRangeRatio < MINIMUM_SAMPLE_RATE/2) { // less than half of the minimum
                    // skip The samples entirely
                    i = evalStart;
                }
                continue;
            }

            // now comes the interesting part: try diff algo to detect the bits
            // 1 detect bits
            rawData.clear();
            int count = 0;
            dataCount = 0; // reset data count to re-start the preamble testing
            int last = 0;
            int X5Location = 0;
            int fiveCount = 0;
            int sixCount = 0;
            // Decoding continues past the window end to the buffer end; last holds the first
            // sample of the current run and count holds its length.
            for (int k = evalStart; k < dataBuffer.length; k++) {
                if (count == 0) {
                    last = dataBuffer[k];
                    count = 1;
                } else if (Math.abs(dataBuffer[k]+last) == (Math.abs(last) + Math.abs(dataBuffer[k]))) {
                    count += 1;
                } else {
                    // diff, time to count
                    int bits = 0;
                    if (count < minSampleCount) {
                        Log.v(LOG_TAG, "   Not enough samples in the streak. count is [" + count + "]");
                        break;
                    }

                    // Over-long runs abandon the attempt, and the outer scan moves on 100 samples
                    // from i.
                    if (count > maxSampleCount*20) {
                        Log.v(LOG_TAG, "   Too many samples in the streak. count is [" + count + "]");
                        break;
                    }

                    // For example, with maxSampleCount 50, a run of 30 is one bit and a run of 120
                    // is two bits of the same value.
                    if (count >= minSampleCount && count <= maxSampleCount) {
                        bits = 1;
                    } else if (count > maxSampleCount && count <= maxSampleCount*20) {
                        bits = 2;
                    }

                    // Records that the signal has been decoded at least once, which disables the
                    // skip for later probes and later calls.
                    if (bits > 0) {
                        preambleStartFound = true;
                    }
                    // bits can be one or two
                    for (int l = 0; l < bits; l++) {
                        // A negative first sample gives a 0 bit; zero or positive gives 1.
                        if (last < 0) {
                            rawData.set(dataCount++, false);
                        } else {
                            rawData.set(dataCount++, true);
                        }

                        // need at least 10 bits for test
                        // bit count is 1 based
                        if (fiveCount <= 0) {
                            if (dataCount >= DATA_LENGTH) {
                                // test for 0x5
                                BitSet test = rawData.get(dataCount-DATA_LENGTH, dataCount);
                                if (test.equals(X_5)) {
                                    ++fiveCount;
                                    direciton = 1; // NORMAL
                                    X5Location = dataCount;
                                } else if (test.equals(X_5_INVERTED)) {
                                    ++fiveCount;
                                    direciton = 0; // REVERSE
                                    X5Location = dataCount;
                                }
                            }
                        }else {
                            // Later comparisons happen only every ten bits from that boundary,
                            // e.g. at dataCount 20, 30, 40 when the boundary is 10.
                            if (( dataCount - X5Location) % DATA_LENGTH == 0) {
                                BitSet test = rawData.get(dataCount-DATA_LENGTH, dataCount);
                                BitSet exp5 = X_5;
                                BitSet exp6 = X_6;
                                if (direciton == 0) {
                                    exp5 = X_5_INVERTED;
                                    exp6 = X_6_INVERTED;
                                }
                                // After the first 0x6, a further 0x5 is rejected; before it,
                                // repeated 0x5 symbols raise fiveCount.
                                if (sixCount > 0 || !test.equals(exp5)) {
                                    // not 5, now either 5 or 6 should follow 5 or 6
                                    if (!test.equals(exp6)) {
                                        fiveCount = 0; // reset
                                        sixCount = 0; // reset
                                        Log.v(LOG_TAG, "   This is not 0x5 or 0x6. The test bit set is [" + test + "]");
                                        Log.v(LOG_TAG, "   Expected 0x5 [" + exp5 + "] or 0x6 [" + exp6 + "]");
                                        break;
                                    } else {
                                        sixCount += 1;
                                        if (sixCount == 2) {
                                            // so far so good
                                            Log.d(LOG_TAG, "Number of 5: [" + fiveCount + "]");
                                            // fiveCount is at least 1 once alignment exists, so a
                                            // single 0x5 followed by two 0x6, e.g. 5 6 6, is
                                            // accepted.
                                            if (fiveCount < 1) {
                                                fiveCount = 0;
                                                sixCount = 0;
                                                Log.v(LOG_TAG, "   Not Enough 0x5 found. Last test bit set is [" + test + "]");
                                                break;
                                            }
                                            // k is the sample whose sign change ended the final
                                            // run, that is, the first sample after the preamble.
                                            ret = k;
                                            // Only a successful search writes the polarity back;
                                            // otherwise the configured direction is left as it
                                            // was.
                                            configParameter.setInputWaveDirection(direciton);
                                            return ret; // Found!!!
                                        }
                                    }
                                } else {
                                    // ok, we are still getting 5, but we expect 5 or 6
                                    fiveCount += 1;
                                }

                            }
                        }

                    }
                    count = 1;
                    last = dataBuffer[k];
                }
            }
        }

        return ret;
    }

    /**
     * Read under the instance lock; the value reflects every call made so far on this instance.
     */
    public synchronized boolean isAlwaysBetweenStartLowAndHigh() {
        return alwaysBetweenStartLowAndHigh;
    }

    /**
     * Stays at Short.MAX_VALUE until a sample is probed.
     */
    public synchronized short getLowestSample() {
        return lowestSample;
    }

    /**
     * Stays at Short.MIN_VALUE until a sample is probed.
     */
    public synchronized short getHighestSample() {
        return highestSample;
    }

    /**
     * True once any call on this instance has decoded a bit.
     */
    public synchronized boolean isPreambleStartFound() {
        return preambleStartFound;
    }
}
