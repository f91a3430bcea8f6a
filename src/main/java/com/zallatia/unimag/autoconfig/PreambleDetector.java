/*
 * Searches recorded 16-bit audio samples for a preamble by taking amplitude bases from
 * ConfigHelper one at a time and deriving an amplitude band, thresholds and sample-count limits
 * from each. It probes candidate start positions, and a candidate passes when enough samples in
 * its window lie inside the band. For a passing candidate, runs of same-sign samples are turned
 * into bits, and the bits are matched against the ten-bit X_5 and X_6 patterns or their inverses.
 * At least four X_5 blocks followed by two X_6 blocks store the winning values in ConfigHelper and
 * return the sample index after the preamble. The threshold and count fields are per-instance
 * working state that every amplitude try overwrites.
 */
package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.util.Log;

import java.util.BitSet;

public class PreambleDetector {
    public static final int PREAMBLE_DATA_COUNT = 30;

    /**
     * Fraction of samples in the evaluated window whose magnitude must lie in the data band before
     * the window is parsed; below half of it the probe also jumps ahead.
     */
    public static final double MINIMUM_SAMPLE_RATE = 0.78;

    /**
     * Start and end thresholds are these fractions of the data thresholds, so a data threshold of
     * 21000 gives 12600 and 6300.
     */
    public static final double START_RATIO = 0.6;
    public static final double END_RATIO = 0.3;

    /**
     * Width in bits of one pattern block; the parser compares the last this-many decoded bits
     * against the patterns.
     */
    public static final int DATA_LENGTH = 10;
    /**
     * The pattern BitSets are shared static state filled once by the static initializer and used
     * with BitSet.equals by every detector, so they must stay unmodified.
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

        // The inverted copy matches the same block when the input polarity is reversed: flipping
        // bits 0 to 9 swaps every set and clear bit, which is what a sign-swapped wave decodes to.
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

    private static final String LOG_TAG = "AutoConfig";

    /**
     * Fraction around the amplitude base that defines the accepted sample magnitude band, e.g. 0.3
     * around 30000 gives 21000 to 39000.
     */
    private double amplitudeVariance = 0.3;
    private int amplitudeBase = 30000;
    /**
     * Set to 1 when the first X_5 match is upright and 0 when it is inverted; every later block is
     * compared against the patterns of that polarity.
     */
    private short inputWaveDirection = 0;
    private short outputWaveDirection = 1;

    private short startLowThreshold = -10000;
    private short startHighThreshold = 10000;

    private short endLowThreshold = -5000;
    private short endHighThreshold = 5000;

    private short dataLowThreshold = -15000;
    private short dataHighThreshold = 15000;

    /**
     * Streak length limits in samples: a same-sign run inside these bounds is one bit, and one
     * longer than the maximum but at most 20 times it is two bits.
     */
    private short minSampleCount = 2;
    private short maxSampleCount = 8;

    /**
     * Divisor for how much of the preamble is skipped before the band check; 0 disables the skip.
     */
    private short preambleFactor = 2;

    /**
     * Samples per bit, kept when ConfigHelper has no baud rate or input frequency and otherwise
     * replaced by their integer quotient.
     */
    private int idealSampleCount = 5;
    private double sampleCountVariance = 0.6;

    private ConfigHelper configHelper;

    /**
     * A null helper is rejected because every search step reads amplitude bases and rates from it
     * and writes its results into it.
     */
    public PreambleDetector(ConfigHelper configHelper)
            throws InvalidParameterException {
        if (configHelper == null) {
            throw new InvalidParameterException(
                    "configuration Helper can not be null");
        } else {
            this.configHelper = configHelper;
        }
    }

    /**
     * Writes the working values of the successful amplitude try into ConfigHelper; it runs only
     * just before a preamble position is returned, so failed tries never write these values.
     */
    private void saveParameters() {
        configHelper.setCurrentMinSampleCount(minSampleCount);
        configHelper.setCurrentMaxSampleCount(maxSampleCount);
        configHelper.setCurrentInputWaveDirection(inputWaveDirection);

        configHelper.setCurrentStartLowThreshold(startLowThreshold);
        configHelper.setCurrentStartHighThreshold(startHighThreshold);
        configHelper.setCurrentEndLowThreshold(endLowThreshold);
        configHelper.setCurrentEndHighThreshold(endHighThreshold);
        configHelper.setCurrentDataLowThreshold(dataLowThreshold);
        configHelper.setCurrentDataHighThreshold(dataHighThreshold);

        configHelper.setCurrentPreambleFactor(preambleFactor);
    }

    /**
     * Returns -1 for a null or empty sample array or a null configuration and 0 otherwise; it runs
     * no search and leaves the working fields untouched.
     */
    public int findPreamble(short[] waveArray, ConfigParameter currentConfig) {
        if (waveArray == null || waveArray.length <= 0 || currentConfig == null) {
            return -1;
        }

        return 0;
    }

    /**
     * This method looks for a preamble pattern. which is 300 bits with several
     * long period like 0x5 and 0x6 at the end
     *
     * @param waveArray input array
     * @return start position of data
     */
    private int findPreamble(short[] waveArray) {
        // A null or empty array ends the search with -1 before any amplitude base is taken from
        // the helper.
        if (waveArray == null || waveArray.length <= 0) {
            return -1;
        }
        // update PREAMBLE detection parameters
        while (true) {
            // Each pass takes the next base from the helper, and a base of 0 ends the search with
            // -1, so the loop stops only when the bases run out or a preamble matches.
            this.amplitudeBase = this.configHelper.getNextAmplitudeBase();
            if (this.amplitudeBase == 0) {
                // reached the end of the list
                return -1;
            }
            // display the values
            Log.d(LOG_TAG, "Trying amplitude base [" + amplitudeBase + "]");

            // With a base of 30000 and variance 0.3 the magnitude band is 21000 to 39000, the data
            // thresholds become -21000 and 21000, the start thresholds -12600 and 12600, and the
            // end thresholds -6300 and 6300.
            int dataLowAmplitude = (int) (amplitudeBase * (1 - amplitudeVariance));
            int dataHighAmplitude = (int) (amplitudeBase * (1 + amplitudeVariance));

            dataLowThreshold = (short) -dataLowAmplitude;
            dataHighThreshold = (short) dataLowAmplitude;

            startLowThreshold = (short) (dataLowThreshold * START_RATIO);
            startHighThreshold = (short) (dataHighThreshold * START_RATIO);
            endLowThreshold = (short) (dataLowThreshold * END_RATIO);
            endHighThreshold = (short) (dataHighThreshold * END_RATIO);

            // keep the previous ideal sample count unless both values are known
            if (this.configHelper.getCurrentBaudRate() != 0
                    && this.configHelper.getCurrentInputFrequency() != 0) {
                idealSampleCount = this.configHelper.getCurrentInputFrequency()
                        / this.configHelper.getCurrentBaudRate();
            }

            // With the default ideal count of 5 the limits come out as 2 and 8 (5 times 0.4 and
            // 1.6, truncated); the minimum is then set to 0, so any streak up to the maximum
            // counts as one bit.
            minSampleCount = (short) (idealSampleCount * (1 - sampleCountVariance));
            maxSampleCount = (short) (idealSampleCount * (1 + sampleCountVariance));
            minSampleCount = 0;

            // search the string
            int dataCount = 0;

            short streakTempValue = 0;

            int dataStartPoint = 0;
            int dataEndPoint = 0;

            // Preamble length in samples assumes 300 bits at the ideal count, e.g. 1500 samples
            // for 5 samples per bit.
            int preambleDataCount = 300 * this.idealSampleCount;

            Log.v(LOG_TAG, "   DATA RANGE LOW : [" + dataLowAmplitude + "]");
            Log.v(LOG_TAG, "   DATA RAMGE HIGH: [" + dataHighAmplitude + "]");

            int sampleCountPerDataBit = 0;
            int i = 0;
            dataStartPoint = 0;

            // Holds the decoded bits of the current candidate; it is cleared before each parse so
            // bits from an earlier start position never mix in.
            BitSet testBitSet = new BitSet(waveArray.length);
            testBitSet.clear();

            int numberOfX5Found = 0;
            int numberOfX6Found = 0;

            int lastX5position = 0;

            // candidate start positions are probed every 100 samples
            for (i = 0; i < waveArray.length; i += 100) {
                // A probe must pass a start threshold in either direction, and its next two
                // samples, where they exist, must lie in the data band; near the array end the
                // missing neighbours go unchecked.
                if ((waveArray[i] <= startLowThreshold)
                        || (waveArray[i] >= startHighThreshold)) {

                    // 1st filter:
                    // check the 2nd and 3rd element
                    if ((i + 1) < waveArray.length) {
                        if ((Math.abs(waveArray[i + 1]) < dataLowAmplitude)
                                || (Math.abs(waveArray[i + 1]) > dataHighAmplitude)) {
                            continue;
                        }
                    }

                    if ((i + 2) < waveArray.length) {
                        if ((Math.abs(waveArray[i + 2]) < dataLowAmplitude)
                                || (Math.abs(waveArray[i + 2]) > dataHighAmplitude)) {
                            continue;
                        }
                    }

                } else {
                    // not matching the starting range, skip the test
                    continue;
                }

                // With preambleFactor 2 and 1500 preamble samples, the window starts 750 samples
                // after the probe, is 750 samples long and ends at probe plus 1500; with factor 0
                // all 1500 samples are evaluated.
                if (preambleFactor == 0) {
                    dataStartPoint = i;
                } else {
                    // skip the first part of the preamble and evaluate the rest
                    dataStartPoint = i + preambleDataCount / preambleFactor;
                }
                int evaluationLength = preambleDataCount - (dataStartPoint - i);
                dataEndPoint = dataStartPoint + evaluationLength;

                Log.v(LOG_TAG, "     Evaluating start position [" + dataStartPoint + "] ("
                        + waveArray[i] + ") out of [" + waveArray.length + "]");

                // A window that runs past the array cannot be judged, and later probes would only
                // run further out, so the scan for this base stops and the next base is tried.
                if (dataEndPoint > waveArray.length) {
                    break;
                }

                int numberOfPointsInRange = 0;
                for (int j = dataStartPoint; j < dataEndPoint; j++) {
                    if ((Math.abs(waveArray[j]) >= dataLowAmplitude)
                            && (Math.abs(waveArray[j]) <= dataHighAmplitude)) {
                        numberOfPointsInRange++;
                    }
                }

                if (numberOfPointsInRange == 0 || evaluationLength == 0) {
                    // nothing is in the range, try the next start position
                    continue;
                }
                // Fraction of in-band samples in the window, e.g. 600 of 750 gives 0.8, which
                // passes the 0.78 minimum.
                double sampleRate = (double) (numberOfPointsInRange)
                        / (double) (evaluationLength);

                Log.d(LOG_TAG, " Data in range [" + sampleRate
                        + "]. Minimum [" + MINIMUM_SAMPLE_RATE + "]");

                if (sampleRate < MINIMUM_SAMPLE_RATE) {
                    // not enough points in the range, try the next start position

                    if (sampleRate < (MINIMUM_SAMPLE_RATE / 2)) {
                        i = dataStartPoint;
                    }
                    continue;
                }
                testBitSet.clear();
                /**
                 *
                 * Start a data parser to look for 0x5 and 0x6 across the data
                 * set.
                 */

                dataCount = 0;
                sampleCountPerDataBit = 0;
                streakTempValue = 0;
                lastX5position = 0;
                numberOfX5Found = 0;
                numberOfX6Found = 0;

                // Decoding runs from the window start to the array end, not just to the window
                // end, so blocks lying past the window are still read.
                for (int idx = dataStartPoint; idx < waveArray.length; idx++) {
                    // A streak is a run of samples of one sign; its first sample is kept in
                    // streakTempValue, and the run becomes bits only when a sample of the other
                    // sign ends it.
                    if (sampleCountPerDataBit == 0) {
                        streakTempValue = waveArray[idx];
                        sampleCountPerDataBit = 1;
                        continue;
                    } else {
                        // if current waveArray has the same plus/minus as previous, continue
                        if (Math.abs(waveArray[idx] + streakTempValue) == Math.abs(
                                streakTempValue) + Math.abs(waveArray[idx])) {
                            // The absolute-sum test also holds when either sample is 0, so zero
                            // samples extend the current streak instead of ending it.
                            sampleCountPerDataBit++;
                            continue;
                        }
                    }

                    int bitCnt;
                    // With a maximum of 8, a 6-sample streak gives one bit, a 40-sample streak
                    // gives two bits, and a 200-sample streak (over 160) ends parsing of this
                    // candidate.
                    if (sampleCountPerDataBit >= minSampleCount
                            && sampleCountPerDataBit <= maxSampleCount) {
                        bitCnt = 1;
                    } else if (sampleCountPerDataBit > maxSampleCount
                            && sampleCountPerDataBit <= maxSampleCount * 20) {
                        bitCnt = 2;
                    } else if (sampleCountPerDataBit < minSampleCount) {
                        Log.v(LOG_TAG, "   Not enough samples in the streak. count is [" + sampleCountPerDataBit + "]");
                        break;
                    } else if (sampleCountPerDataBit > maxSampleCount * 20) {
                        // to avoid to parse unnecessary data
                        Log.v(LOG_TAG, "   Too many samples in the streak. count is [" + sampleCountPerDataBit + "]");
                        break;
                    } else {
                        bitCnt = 0;
                    }

                    // store the data to testBitSet
                    for (int bitIdx = 0; bitIdx < bitCnt; bitIdx++) {
                        // Each bit takes the sign of its streak's first sample: negative gives 0,
                        // and zero or positive gives 1.
                        if (streakTempValue < 0) {
                            testBitSet.set(dataCount++, false);
                        } else {
                            testBitSet.set(dataCount++, true);
                        }

                        // Until the first X_5 appears the comparison slides by one bit, so the
                        // block may start at any bit; that match also fixes the polarity used for
                        // every later comparison.
                        if (numberOfX5Found <= 0) {
                            if (dataCount >= DATA_LENGTH) {


                                BitSet bs
                                        = testBitSet.get(dataCount - DATA_LENGTH, dataCount);
                                if (bs.equals(X_5)) {
                                    inputWaveDirection = 1;
                                    lastX5position = dataCount;
                                    numberOfX5Found++;
                                } else if (bs.equals(X_5_INVERTED)) {
                                    inputWaveDirection = 0;
                                    lastX5position = dataCount;
                                    numberOfX5Found++;
                                }
                            }
                        } else {
                            // After the first X_5, blocks are compared only at whole multiples of
                            // ten bits past it, which keeps later blocks aligned to the first one.
                            if ((dataCount - lastX5position) % 10 == 0) {
                                BitSet bs = testBitSet.get(dataCount - DATA_LENGTH, dataCount);
                                BitSet toCompare5 = X_5;
                                BitSet toCompare6 = X_6;

                                if (inputWaveDirection == 0) {
                                    toCompare5 = X_5_INVERTED;
                                    toCompare6 = X_6_INVERTED;
                                }

                                // X_5 blocks count only before the first X_6; after that, anything
                                // but another X_6 reaches the reset branch and abandons this
                                // candidate.
                                if (numberOfX6Found <= 0 && bs.equals(toCompare5)) {
                                    // count the 0x5 blocks before the first 0x6
                                    numberOfX5Found++;
                                } else if (bs.equals(toCompare6)) {
                                    numberOfX6Found++;
                                    if (numberOfX6Found == 2) {

                                        Log.d(LOG_TAG,
                                                "Number of 5: [" + numberOfX5Found + "]");

                                        // At least four X_5 blocks, the first included, must come
                                        // before the two X_6 blocks; with fewer, this candidate is
                                        // dropped and the probe scan goes on.
                                        if (numberOfX5Found < 4) {
                                            numberOfX5Found = 0;
                                            numberOfX6Found = 0;

                                            Log.v(LOG_TAG, "   Not Enough 0x5 found. Last test bit set is [" + bs + "]");
                                            break;
                                        }

                                        // The returned index is the first sample of the streak
                                        // after the one that completed the second X_6.
                                        this.saveParameters();
                                        return idx;

                                    }
                                } else {
                                    numberOfX5Found = 0;
                                    numberOfX6Found = 0;
                                    Log.v(LOG_TAG, "   This is not 0x5 or 0x6. The test bit set is [" + bs + "]");
                                    Log.v(LOG_TAG, "   Expected 0x5 [" + toCompare5 + "] or 0x6 [" + toCompare6 + "]");
                                    break;
                                }
                            }
                        }
                    }
                    // The sample that ended the old streak opens the new one, so the count
                    // restarts at 1 with its sign.
                    sampleCountPerDataBit = 1;
                    streakTempValue = waveArray[idx];
                }

            }
        }
    }
}
