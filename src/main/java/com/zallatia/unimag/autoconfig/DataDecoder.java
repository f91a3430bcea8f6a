/*
 * Turns a run of signed audio samples into decoded bytes in two stages. parseData measures how
 * long the signal stays on one side of zero between sign changes, and turns each run into one or
 * two raw bits, skipping samples inside the configured low/high band. It stops on a long silence,
 * on too many short runs in a row, or on an over-long run. decodeRawBits then splits those raw
 * bits into 10-bit frames and decodes each pair inside a frame into one data bit. getRealDataBit
 * does the pair check, and DataUtil packs the result into bytes.
 */
package com.zallatia.unimag.autoconfig;

import com.zallatia.unimag.util.DataUtil;
import com.zallatia.unimag.util.Log;

import java.util.BitSet;

/**
 * Data Decoder is used to decode the bit stream data.
 * 
 */
public class DataDecoder
{
    ////////////////////////////////////////////////////////////////////////////// 
    // CONSTANTS
    ////////////////////////////////////////////////////////////////////////////// 
    /**
     * Log tag
     */
    private static final String LOG_TAG = "AutoConfig";
    
    ////////////////////////////////////////////////////////////////////////////// 
    // CLASS MEMBERS
    ////////////////////////////////////////////////////////////////////////////// 
    /**
     * The Configuration Parameter
     */
    private ConfigParameter configParameter;
       
    ////////////////////////////////////////////////////////////////////////////// 
    // PUBLIC METHODS
    ////////////////////////////////////////////////////////////////////////////// 
    
    /**
     * Main Constructor
     * @param currentConfigParameter
     * @throws InvalidParameterException 
     */
    public DataDecoder(ConfigParameter currentConfigParameter) throws InvalidParameterException
    {
        // Every later threshold and option is read from this parameter, so it must be present
        // before parseData runs.
        if(currentConfigParameter == null)           
        {
            throw new InvalidParameterException("Config Parameter can not be null.");
        }
        
        configParameter = currentConfigParameter;
    }
    
    /**
     * Parse the Data
     * @param realData
     * @param dataStartPosition index of the first sample to parse
     * @return
     * @throws InvalidDataException
     * @throws ConfigMinorAdjustmentException 
     */
    public byte[] parseData(short[] realData, int dataStartPosition) throws InvalidDataException, ConfigMinorAdjustmentException
    {
        // Null or empty input gives null rather than an empty array. A dataStartPosition at or
        // past the end also yields no raw bits, so decodeRawBits returns null.
        if(realData == null || realData.length == 0)
        {
            return null;
        }

        // Variables Declaration        
        int wrongLevelCount = 0;
        int expectedShortThreshold = 0;
        int expectedMediumThreshold = 0;
        int expectedLongThreshold = 0;
        int expectedHugeThreshold = 0;
        
        
        int currentLevel = 0;
        int currentDataCount = 0;            
        
        int directionChangeCount = 0;
        
        int dataLowThreshold = 0;
        int dataHighThreshold = 0;
        
        int dataLength = 0;
        int hugePeakThreshold = 0; 
        
        boolean negativeAsZeroBit = false;
        boolean positiveAsOneBit = true;
        
        int rawCounter = 0;
        
        BitSet realRawData = null;
        
        dataLowThreshold = configParameter.getDataLowThreshold();
        dataHighThreshold = configParameter.getDataHighThreshold();        
        // A run between the min and max sample counts is one bit cell; longer runs count as two
        // cells.
        expectedShortThreshold = configParameter.getMinSampleCount();
        expectedLongThreshold = configParameter.getMaxSampleCount();
        expectedMediumThreshold = Math.round((expectedLongThreshold + expectedShortThreshold)/2);
        // With a max sample count of 8, a run may reach 160 samples before it is treated as
        // over-long, and 160 quiet samples in a row end the data.
        expectedHugeThreshold = expectedLongThreshold * 20;
        hugePeakThreshold = expectedHugeThreshold;
        
        // Calculate the Bit Size
        if (configParameter.getBaudRate() != 0 && configParameter.getInputFrequency() != 0)
        {
            int expectedBits = configParameter.getInputFrequency() / configParameter.getBaudRate();
        }
        realRawData = new BitSet();
        
        // An input frequency of exactly 1 swaps the polarity, so negative runs give 1 bits and
        // positive runs give 0 bits.
        if (configParameter.getInputFrequency() == 1)
        {
            negativeAsZeroBit = true;
            positiveAsOneBit = false;
        }
            
        
        for (int i = dataStartPosition; i < realData.length; i++)
        {
            Log.v(LOG_TAG, "  [" + i + "]  " + realData[i]);
            
            // Check the last several raw data. (too much noises can be read as data)
            if (realData[i] > dataLowThreshold && realData[i] < dataHighThreshold)
            {
                // Counts consecutive samples strictly inside the band. Any sample outside the band
                // resets the count, so only an unbroken quiet stretch ends parsing.
                wrongLevelCount++;
                
                // Reach the end of the card data, the last several data are mute noises
                if (wrongLevelCount >= hugePeakThreshold)
                {
                    // Before stopping, the run still in progress is written out with the same
                    // one-bit or two-bit rule used at a sign change. Otherwise the final cell
                    // would be lost.
                    if (currentDataCount >= expectedShortThreshold && 
                            currentDataCount <= expectedLongThreshold)
                    {
                        if (currentLevel < 0)
                        {
                            realRawData.set(rawCounter++, negativeAsZeroBit);
                        }
                        else
                        {
                            realRawData.set(rawCounter++, positiveAsOneBit);
                        }
                        dataLength++;
                        Log.v(LOG_TAG, "(" + dataLength + ") (" + "1" + ") (" + currentDataCount + ") ----------------------------------------------------------------");
                    }
                    else if (currentDataCount > expectedLongThreshold &&
                            currentDataCount <= expectedLongThreshold * 20)
                    {
                        if (currentLevel < 0)
                        {
                            realRawData.set(rawCounter++, negativeAsZeroBit);
                            realRawData.set(rawCounter++, negativeAsZeroBit);
                        }
                        else
                        {
                            realRawData.set(rawCounter++, positiveAsOneBit);
                            realRawData.set(rawCounter++, positiveAsOneBit);
                        }
                        dataLength += 2;
                        Log.v(LOG_TAG, "(" + dataLength + ") (" + "2" + ") (" + currentDataCount + ") ----------------------------------------------------------------");
                    }
                    
                    Log.w(LOG_TAG, "Had " + wrongLevelCount + " bad raw data in a row. Expect less than " + hugePeakThreshold);
                    Log.v(LOG_TAG, "Data Low Threshold [" + dataLowThreshold + "]");
                    Log.v(LOG_TAG, "Data High Threshold [" + dataHighThreshold + "]");
                    // The logged samples are the quiet stretch just read, from i - wrongLevelCount
                    // + 1 up to i.
                    for (int j = 0; j < wrongLevelCount; j++)
                    {
                        Log.v(LOG_TAG, "  Bad data " + j + " (" + i + " : " + (i - wrongLevelCount + j + 1) + ") is  [" + realData[i - wrongLevelCount + j + 1] + "]");
                    }
                    break;
                }
            }
            else
            {
                wrongLevelCount = 0;

                // The first strong sample, or the first after a reset, fixes the sign of the
                // current run.
                if (0 == currentDataCount)
                {
                    currentLevel = realData[i];
                    currentDataCount++;
                }
                else
                {
                    // The sign of the sample differs from the current level: direction changed
                    if (Math.abs(currentLevel + realData[i]) != Math.abs(currentLevel) + Math.abs(realData[i]))
                    {
                        // Reached only when the sample and the current level have strictly
                        // opposite signs. For example, with level 300 and sample -250, |50|
                        // differs from 550.
                        boolean keepData = true;

                        int writeDataTimes = 0;
                        
                        // Example with min 4 and max 8: a 5-sample run gives one bit, and a
                        // 12-sample run takes the next branch and gives two.
                        if (currentDataCount >= expectedShortThreshold &&
                            currentDataCount <= expectedLongThreshold)
                        {
                            keepData = true;
                            writeDataTimes = 1;
                            dataLength++;
                            // Each accepted run clears the short-run count, so only consecutive
                            // short runs are counted.
                            directionChangeCount = 0;
                            Log.v(LOG_TAG, "(" + dataLength + ") (" + "1" + ") (" + currentDataCount + ") ----------------------------------------------------------------");
                        }
                        else if (currentDataCount > expectedLongThreshold &&
                            currentDataCount <= expectedLongThreshold * 20)
                        {
                            keepData = true;
                            writeDataTimes = 2;
                            dataLength += 2;
                            directionChangeCount = 0;
                            Log.v(LOG_TAG, "(" + dataLength + ") (" + "2" + ") (" + currentDataCount + ") ----------------------------------------------------------------");
                        }
                        else if (currentDataCount < expectedShortThreshold)
                        {
                            // A run shorter than the minimum writes nothing. The 11th such run in
                            // a row stops parsing and keeps the bits gathered so far.
                            directionChangeCount++;
                            if (directionChangeCount > 10)
                            {
                                keepData = false;
                                Log.w(LOG_TAG, "Raw data change the directions too frequently.");
                                break;
                            }
                        }
                        else if (currentDataCount > expectedLongThreshold * 20)
                        {
                            // A run longer than twenty times the maximum still writes two bits
                            // before parsing stops. dataLength is not advanced for them.
                            keepData = false;
                            writeDataTimes = 2;
                            if (currentLevel < 0)
                            {
                                realRawData.set(rawCounter++, negativeAsZeroBit);
                                realRawData.set(rawCounter++, negativeAsZeroBit);
                            }
                            else
                            {
                                realRawData.set(rawCounter++, positiveAsOneBit);
                                realRawData.set(rawCounter++, positiveAsOneBit);
                            }
                            Log.w(LOG_TAG, "Raw data stay in the direction too long.");
                            break;
                        }
                        
                        // After a short run that was not the 11th, keepData is still true and
                        // writeDataTimes is 0. The run is dropped, but a new run starts from this
                        // sample.
                        if (keepData)
                        {
                            int j =0;
                            for (j = 0; j < writeDataTimes; j ++)
                            {
                                if (currentLevel < 0)
                                {
                                    realRawData.set(rawCounter++, negativeAsZeroBit);
                                }
                                else
                                {
                                    realRawData.set(rawCounter++, positiveAsOneBit);
                                }
                            }
                            // The sample that changed the sign is the first sample of the new run.
                            currentDataCount = 1;
                            currentLevel = realData[i];
                        }
                    }
                    else
                    {
                        currentDataCount++;
                    }
                }
            }
        }
        
        // A wave direction of 0 inverts every raw bit written, on top of any polarity swap chosen
        // above.
        if (configParameter.getInputWaveDirection() == 0)
        {
            realRawData.flip(0, rawCounter);
        }
        
        Log.d(LOG_TAG, "Raw data:\n" + realRawData.toString());
        Log.d(LOG_TAG, "Raw bit data:\n" + DataUtil.printRawBits(realRawData, 10, 4));
        // rawCounter is passed explicitly because BitSet.length() ignores trailing 0 bits, which
        // would drop real zero cells.
        return decodeRawBits(realRawData, rawCounter);
    }
    
    /**
     * Decode RAW Bits
     * @param rawBits
     * @param rawBitCount
     * @return
     * @throws ConfigMinorAdjustmentException 
     */
    public static byte[] decodeRawBits(BitSet rawBits, int rawBitCount) throws ConfigMinorAdjustmentException
    {
        // BitSet.length() is 0 when no bit is set, so raw data made only of 0 bits also returns
        // null.
        if(rawBits == null || rawBits.length() <= 0 || rawBitCount <= 0)
        {
            return null;
        }
        
        int VALID_DATA_SIZE = 10;
        
        int rawDataSize = 0;
        // This rounds up to whole 10-bit frames and is used only as the initial capacity of
        // readData.
        if (rawBitCount % VALID_DATA_SIZE == 0)
        {
            rawDataSize = rawBitCount / VALID_DATA_SIZE;
        }
        else
        {
            rawDataSize = rawBitCount / VALID_DATA_SIZE + 1;
        }
        BitSet readData = new BitSet(rawDataSize * VALID_DATA_SIZE);

        
        // Variables Declaration
        BitSet subData;
        
         
        int readCounter = 0;
            
        boolean paddingBit;
                     
        
        boolean preData;
        boolean currentData; 
        Boolean realData;
        
        // Only complete frames are read. With 25 raw bits, frames start at 0 and 10, and the last
        // 5 bits are ignored.
        for(int j = 0; j <= rawBitCount - VALID_DATA_SIZE; j += VALID_DATA_SIZE)
        {
            subData = rawBits.get(j, j + VALID_DATA_SIZE);
            paddingBit = subData.get(0);
            
            // Each frame must begin with a 0 bit and end with a 1 bit. The first bad frame ends
            // decoding, keeping the bits already decoded.
            if(paddingBit || !subData.get(VALID_DATA_SIZE -1))
            {
                Log.w(LOG_TAG, "The padding bit is incorrect.");
                break;
            }

            // This walks pairs (8,7), (6,5), (4,3), (2,1), giving 4 data bits per frame, highest
            // pair first.
            for(int k = VALID_DATA_SIZE - 2; k > 0; k -= 2)
            {
                preData = subData.get(k);
                currentData = subData.get(k - 1);
                
                // We need to Make sure data is in correct format.
                // 01 is false, 10 is true.
                realData = getRealDataBit(preData, currentData);
                
                // A 00 or 11 pair is not a valid cell, so decoding aborts with an exception rather
                // than returning partial data.
                if (realData == null)
                {
                    Log.w(LOG_TAG, "Card data format invalid. Should be 01 or 10.");
                    throw new ConfigMinorAdjustmentException("Card data format invalid. Should be 01 or 10.");                    
                }
                else if (realData)
                {
                    readData.set(readCounter);
                }
                // The counter advances for 0 bits too. 0 bits stay clear in readData, so position
                // still carries their value.
                readCounter ++;
            }
        }
        
        byte[] readByteData = null;
        
        rawDataSize = readCounter;
        // Decoded bits are rounded up to whole bytes: 8 bits give 1 byte, and 12 bits give 2.
        if (rawDataSize % 8 == 0)
        {
            rawDataSize = rawDataSize / 8;
        }
        else
        {
            rawDataSize = rawDataSize / 8 + 1;
        }
        
        readByteData = DataUtil.convertBitSetToByteArray(readData, rawDataSize);
        
        return readByteData;
    }
    
    /**
     * Get Real Data Bits
     * @param preData
     * @param currentData
     * @return
     */
    public static Boolean getRealDataBit(boolean preData, boolean currentData)
    {
        Boolean realData = null;
        // The pair is read as (pre, current). Pre 0 and current 1 is 0, pre 1 and current 0 is 1,
        // and equal bits give null.
        if(preData == false && currentData == true)
        {
            realData = false;
        }
        else if (preData == true && currentData == false)
        {
            realData = true;
        }
        
        return realData;
    }
}
