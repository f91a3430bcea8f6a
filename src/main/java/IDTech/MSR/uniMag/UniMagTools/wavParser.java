/*
 * Decodes data from buffers of 16-bit audio samples and passes the decoded bytes to a
 * wavParserMsgReceiver. wavDataParser first uses wavSearchData to cut the active stretch out of a
 * buffer. Stretches that run into a buffer edge are held in _listData and joined with the next
 * buffer's stretch. wavgetDataFromWaveParser then finds the end of a preamble with
 * wavPreAmbleProcess, recalibrating device_Apm_Base once through wavAdjustDeviceApmBase if the
 * first search fails, optionally saves the stretch as a WAV file, and decodes the remainder with
 * one of two run-length parsers selected by iParserSwithch. Thresholds, run-length bounds, rates
 * and the receiver are set through setters and must be in place before the first buffer, because
 * the receiver's log method is called unconditionally.
 */
package IDTech.MSR.uniMag.UniMagTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class wavParser
{
    // Selects the parser: 0 = wavDataParser2SUpDown, 1 = wavDataParser2S.
    private int iParserSwithch = 0;
    /**
     * Quiet band for wavSearchData: a sample below _Low or above _High marks the start of a
     * signal, and scanning back from the buffer end stops at the last such sample.
     */
    private short _Low = 0;
    private short _High = 0;
    /**
     * Narrower band, with exclusive bounds, that ends a signal in wavSearchData: eight consecutive
     * samples strictly inside (__Low, __High) count as silence.
     */
    private short __Low = 0;
    private short __High = 0;
   
    /**
     * Level-change thresholds for both bit parsers; samples that lie between the two never end a
     * run, so they add to the current run's length.
     */
    private short highThreshold = 0 ;
    private short lowThreshold = 0 ;
	/**
	 * Expected preamble amplitude; wavPreAmbleProcess accepts samples within ±40% of it.
	 * Recalibration overwrites it, and the new value stays in effect for later buffers.
	 */
	private double device_Apm_Base = 0;
	/**
	 * Set by wavSearchData: _LeftFlag when the signal starts within the first 10 samples,
	 * _RightFlag when it reaches within 15 samples of the buffer end.
	 */
	private boolean _LeftFlag= false;
	private boolean _RightFlag= false;
	/**
	 * True while _listData holds pieces of a signal that ran into the end of an earlier buffer and
	 * is waiting for its continuation.
	 */
	private boolean _LastFlag= false;
	/**
	 * Exclusive run-length bounds in samples: a run strictly between them counts as one bit time,
	 * and any other run counts as two. convertBBWave also sizes its look-ahead window from maxNum.
	 */
	private int minNum = 0;
	private int maxNum = 0;
	/**
	 * With the defaults, samplePerBit = 48000/9600 = 5 samples and one 10-bit unit spans 50
	 * samples.
	 */
	private int sampleRate = 48000;
	private int baudRate = 9600;
	/**
	 * Divides the 30 ms preamble length to place the oscillation check: 1440/10 = 144 samples past
	 * the abrupt point at the defaults.
	 */
	private short preAmbleFactor = 10;
	/**
	 * Used in this class only for the saved WAV file's name and its sample-rate and byte-rate
	 * header fields; it plays no part in decoding.
	 */
	private int frequenceAudio = 32000;
	/**
	 * Sequence number in log file names; it cycles through 0..1000 so that files written within
	 * the same second get different names.
	 */
	private int indexxx = 0;
	//about log file
    private String _strSaveLogFilePath= null;
	private boolean _bSaveLog = false;
	/**
	 * Pieces of a signal split across buffers, in arrival order; they are concatenated and cleared
	 * when the signal ends.
	 */
	private List<short []> _listData = new ArrayList<short []>();
	/**
	 * Receives log lines and decoded bytes; it is never null-checked, so it must be set before any
	 * buffer is processed.
	 */
	private wavParserMsgReceiver _mReaderHelper = null;
	
    ///
	///The pre-handling of the data before entering it into the parser.
	///
	private int wavPreAmbleProcess(short [] adBytes,int length)
	{		
		//Some parameters was needed to be calibrated according to the software and system setting up.
		int preAmblePeriod_ms = 30;
		// Preamble length in samples; the integer division truncates, so 44100 Hz gives 44 * 30 =
		// 1320 rather than 1323.
		int preAmbleLen = preAmblePeriod_ms * (sampleRate/1000);
		// The search starts at the first sample whose magnitude exceeds this fixed level.
		double Init_Pulse = 4000;
		double neg_Init_Pulse = -1.0 * Init_Pulse;
		double Apm_Variation = 0.4; // 40% tolerance
		// Example: with a base of 10000 the accepted bands are (6000, 14000) and (-14000, -6000).
		double device_Apm_Hg = device_Apm_Base * (1+Apm_Variation);
		double device_Apm_lw = device_Apm_Base * (1-Apm_Variation);
		double neg_device_Apm_Hg = -1.0 * device_Apm_Hg;
		double neg_device_Apm_lw = -1.0 * device_Apm_lw;
		_mReaderHelper.WriteLogIntoFile("----try device_Apm_Base = "+device_Apm_Base);

		int preAmbleUnitLengthInBit = 10;
		int samplePerBit = sampleRate / baudRate;
		int BitsSamples = sampleRate * preAmbleUnitLengthInBit / baudRate;
		
		// Hamming-distance limit: step 3 requires an exact match (distance below 1), while step 4
		// tolerates a distance of 1.
		double correlationThresh = 1;

		int counter = 0;
		int counter2 = 0;
		int counter2_last = 0;
		int counter3 = 0;
		boolean foundPreAmble = false;
		

		int i1=0, i2=0, k=0, l=0, x=0, y=0, z=0; // for loop counter
		
		//preamble base
		int evaluate_num = 30;
		// oneByteArray_Fw receives the ten levels decoded in step 3. Every preamble unit must
		// equal oneByteArray_Bw, and the unit that follows the last match is compared with
		// stopCharArray.
		short[] oneByteArray_Fw = new short[preAmbleUnitLengthInBit];
		short[] oneByteArray_Bw = new short[preAmbleUnitLengthInBit];
		oneByteArray_Bw[0] = 1;oneByteArray_Bw[1] = 1;oneByteArray_Bw[4] = 1;oneByteArray_Bw[5] = 1;oneByteArray_Bw[8] = 1;
		short[] stopCharArray = new short[preAmbleUnitLengthInBit];
		stopCharArray[0] = 1;stopCharArray[2] = 1;stopCharArray[3] = 1;stopCharArray[5] = 1;stopCharArray[8] = 1;
		
		// Each pass begins at counter. A pass ends either in a return or, after a rejected
		// oscillation or a step 2 that made no progress, in a restart further along.
		preAmbleSearch:
		while( true )
		{
			// Search to find out the abrupt point.
			while ( !(adBytes[counter] > Init_Pulse || adBytes[counter] < neg_Init_Pulse) )
			{
				++counter;
				// Search from begin to end.
				if (counter < length)
				{					
					continue;
				}	
				else
				{
					oneByteArray_Fw = null;
					return -1;
				}

			}

			// The oscillation check is placed preAmbleLen / preAmbleFactor samples after the
			// abrupt point, e.g. 144 samples at the defaults.
			counter2 = counter + preAmbleLen / preAmbleFactor;
			counter3 = counter2;
			// check the oscillation right after the abrupt point
			if (counter2 + evaluate_num < length)
			{
				int positive_num = 0;
				int negative_num = 0;
				int outlier_num = 0;
				for ( i1 = counter2; i1 < counter2+evaluate_num; i1++)
				{
					if ( adBytes[i1] > device_Apm_lw && adBytes[i1] < device_Apm_Hg  )
					{
						positive_num++;
					} else if (  adBytes[i1] > neg_device_Apm_Hg   && adBytes[i1] < neg_device_Apm_lw  )
					{
						negative_num++;
					} else{
						outlier_num++;
					}
				}
				// The window needs at least 6 in-band positive samples, at least 6 in-band
				// negative samples and no more than 6 outliers out of 30. On rejection the scan
				// resumes at counter2, which skips the stretch already examined.
				if (positive_num < 0.2*evaluate_num || negative_num < 0.2*evaluate_num || outlier_num > 0.2* evaluate_num)
				{
					counter = counter2;
					Arrays.fill( oneByteArray_Fw, (short) 0 );
					continue;
				}
			} else
			{
				return -1;
			}
			
			// Each pass aligns counter2 to a zero crossing and decodes one 10-level unit. Matching
			// units repeat the pass, and the first mismatch leaves its levels in oneByteArray_Fw
			// for step 4.
			while(true)
			{//step2: locate to 0x00+stop bit
				z = 0;
		    	// Scans back up to 2 * BitsSamples samples (100 at the defaults) for a crossing.
		    	for ( x = counter2 -1; x >= counter2 - BitsSamples*2; x--)
		    	{
		    		if (iParserSwithch == 0)
		    		{
		    			// Looks for a negative-to-positive crossing. z adds +1 for each negative
		    			// sample and -1 for each other sample over the 10 samples ending at x, so
		    			// z <= 5 accepts the crossing when at most 7 of those 10 samples are
		    			// negative.
		    			if ( adBytes[x] < 0 && adBytes[x+1] > 0 )
		    			{
		    				for ( y = x ; y > x - samplePerBit*2; y-- )
		    				{
		    					if (adBytes[y] <0)
		    					{
		    						z++;
		    					}else
		    					{
		    						z--;
		    					}
		    				}
		    				if ( z <= samplePerBit )
		    				{
		    					counter2 = x+1;
		    					break;
		    				}
		    			}
		    		}else 
		    		{
		    			// Mirror case: a positive-to-negative crossing, accepted when at most 7 of
		    			// the 10 samples are positive (z < 5).
		    			if ( adBytes[x] > 0 && adBytes[x+1] < 0 )
		    			{
		    				for ( y = x ; y > x - samplePerBit*2; y-- )
		    				{
		    					if (adBytes[y] >0)
		    					{
		    						z++;
		    					}else
		    					{
		    						z--;
		    					}
		    				}
		    				if ( z < samplePerBit )
		    				{
		    					counter2 = x+1;
		    					break;
		    				}
		    			}
		    		}
		    		// Resetting z scores each candidate crossing on its own samples.
		    		z = 0;
		    		
		    	}
		    	// Step 2 landed on the same point as on the previous pass, so the search starts
		    	// over just past the abrupt point.
		    	if (counter2 == counter2_last){
		    		// no progress: restart just past the abrupt point
		    		++counter;
		    		continue preAmbleSearch;
		    	}else
		    	{
		    		// counter2_last is not reset when the outer loop restarts, so the no-progress
		    		// test also compares positions across restarts.
		    		counter2_last = counter2;
		    	}

		    	//step3: 8 bits, 1 stopbit, 1 startbit; 10 bits total
		    	if (counter2 + BitsSamples + samplePerBit >= length)
		    	{
		    		// Decoding a unit needs BitsSamples + samplePerBit samples (55 at the
		    		// defaults) past counter2.
		    		oneByteArray_Fw = null;
		    		return -1;
		    	}
		    	k=0;
		    	short Pos_Neg_Indicator;
		    	// Each iteration measures one run of same-sign samples starting at i1. A zero
		    	// sample at i1 is treated as negative, and zeros inside the run neither extend it
		    	// nor end it.
		    	for ( i1 = counter2; i1 < counter2 + BitsSamples + samplePerBit; i1++ )
		    	{
		    		l = 0;
		    		if ( adBytes[i1] > 0 )
		    		{
		    			Pos_Neg_Indicator =1;
		    		}else
		    		{
		    			Pos_Neg_Indicator =-1;
		    		}
		    		// The run may extend past the 55-sample window, up to the end of the array.
		    		for ( i2 = i1; i2 <= adBytes.length-1; i2++ )
		    		{
		    			if ( adBytes[i2] == 0)
		    			{
		    				continue;
		    			}
		    			else
		    			{
		    				if ( adBytes[i2] * Pos_Neg_Indicator > 0 )
		    					{
		    					l++;
		    					continue;
		    					}else
		    					{
		    						break;
		    					}
		    				
		    			}
		    		}
		    		// only a run that ends inside the buffer is taken as bit(s)
		    		if ( i2 <= adBytes.length-1 )
		    		{
			    		// Example with minNum 3 and maxNum 7: a 5-sample run yields one level and
			    		// a 10-sample run yields two. When only one or two slots remain (k >= 8),
			    		// a long run still fills just one slot.
			    		if ( l > minNum && l < maxNum )
			    		{
			    			oneByteArray_Fw[k] = Pos_Neg_Indicator;
			    			k++;
			    		}else
			    		{
			    			oneByteArray_Fw[k] = Pos_Neg_Indicator;
			    			if (k+2 < preAmbleUnitLengthInBit)
			    			{
			    				oneByteArray_Fw[k+1] = Pos_Neg_Indicator;
			    				k=k+2;
			    			}else
			    			{
			    				k++;
			    			}

			    		}
			    		
			    		// Placing i1 just before i2 makes the loop increment land on the first
			    		// sample of the next run.
			    		i1 = i2 - 1;
		    		}

		    		// Once ten levels are decoded they are mapped to bits: parser 0 maps positive
		    		// to 1 and negative to 0, and parser 1 maps the other way round.
		    		if (k >= preAmbleUnitLengthInBit){
		    			for (k = preAmbleUnitLengthInBit-1; k >=0; k--)
			    		{
			    			if (oneByteArray_Fw[k] == 1)
			    			{
			    				oneByteArray_Fw[k] = (short) ( iParserSwithch == 0 ? 1:0 );
			    			}else
			    			{
			    				oneByteArray_Fw[k] = (short) ( iParserSwithch == 0 ? 0:1 );
			    			}
			    		}
		    			break;
		    		}
		    	}
		    	l = 0;
		    	for ( k=0; k < preAmbleUnitLengthInBit; k++ )
		    	{
		    		// Counts the positions where the decoded unit differs from the preamble
		    		// pattern.
		    		l += oneByteArray_Bw[k] ^ oneByteArray_Fw[k];
		    	}
		    	if (l < correlationThresh)
		    	{
		    		//found it !!
		    		counter2 = i1 + 1;
		    		// counter2 moves to the sample that ended the tenth run, and counter3 records
		    		// where the last matching unit ended.
		    		counter3 = counter2;
					Arrays.fill( oneByteArray_Fw, (short) 0 );
					foundPreAmble = true;
		    	}else
		    	{
					// The first unit that does not match ends the repetition. If no unit matched
					// at all, foundPreAmble stays false and the method returns -1.
					break;
		    	}
			}

	    	
			//step4: verify stop bits
    		l=0;
	    	// The unit after the preamble must match stopCharArray in at least 9 of its 10
	    	// positions.
	    	for ( k=0; k < preAmbleUnitLengthInBit; k++ )
	    	{
	    		l += stopCharArray[k] ^ oneByteArray_Fw[k];
	    	}
	    	if (l > correlationThresh)
			{
				return -1;
			}

			if (foundPreAmble == true)
			{
				// Example: if the last matching unit ended at sample 900, decoding starts at 900 +
				// 2 * 50 = 1000 at the defaults.
				return counter3+2*BitsSamples;
			}else
			{
				return -1;
			}
  		
		}

	}
	////
	////Take the maximum amplitude of the samples after the preamble start.
	////
	private short wavAdjustDeviceApmBase(short [] adBytes,int length)
	{
		// Takes the largest value in the 30 samples starting at absolute index preAmbleLen /
		// preAmbleFactor (144 at the defaults), not relative to any abrupt point. Because the
		// maximum starts at 0, a window with no positive sample returns 0, which the caller
		// ignores; a buffer of 174 samples or fewer returns -1.
		short deviceApmhigh = 0;
		int preAmblePeriod_ms = 30;
		int preAmbleLen = preAmblePeriod_ms * (sampleRate/1000);
		int evaluate_num = 30;
		int counter = preAmbleLen / preAmbleFactor;
		if (counter + evaluate_num < length)
		{
			for( int i= counter; i < counter +evaluate_num; i++)
			{
				if (adBytes[i] > deviceApmhigh)
					deviceApmhigh = adBytes[i];
			}
			return deviceApmhigh;
		} 
		return -1;
	}
	
	public void set_Low(short _Low) {
		this._Low = _Low;
	}

	public void set_High(short _High) {
		this._High = _High;
	}

	public void set__Low(short __Low) {
		this.__Low = __Low;
	}

	public void set__High(short __High) {
		this.__High = __High;
	}

	public void sethighThreshold(short highThreshold) {
		this.highThreshold = highThreshold;
	}
	public void setlowThreshold(short lowThreshold) {
		this.lowThreshold = lowThreshold;
	}
	
	public void setdevice_Apm_Base(double device_Apm_Base) {
		this.device_Apm_Base = device_Apm_Base;
	}
	
	/**
	 * Stores the run-length lower bound minNum, despite the parameter's name.
	 */
	public void setMin(short Init_Pulse) {
		this.minNum = Init_Pulse;
	}
	/**
	 * Stores the run-length upper bound maxNum.
	 */
	public void setMax(short Init_Pulse) {
		this.maxNum = Init_Pulse;
	}
	
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
	
	/**
	 * wavPreAmbleProcess divides by this value as an int, so a rate of zero would throw
	 * ArithmeticException there.
	 */
	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;			
	}
	public void setPreAmbleFactor(short preAmble_factor_) {
		this.preAmbleFactor = preAmble_factor_;
	}
	////
	//// Search the information from wave. 
	////
	private short[] wavSearchData(short[] adBytes, int length)
	{
		
		boolean foundStart = false;
		boolean noString = true;
		
		int counter = 0;		
		int startPosition = 0;
		int swipeLenth = 0;

		boolean bFindEndWithValidateData = false;
		// counter is incremented before it is tested, so index 0 is never taken as a start. The
		// search gives up once counter + 10 exceeds length.
		while (! foundStart)
		{
			if (foundStart == false)
			{
				 counter++;
			}
			if ((counter + 10) > length)
			{
				noString = true;
				foundStart = true;				
			}
			else if ((adBytes[counter] < _Low) || (adBytes[counter] > _High))
			{
				// The signal starts one sample before the first out-of-band sample.
				startPosition = counter - 1;

				boolean foundEnd = false;
				// The first silence check covers samples start+28..start+35, and each later check
				// moves 8 samples on. Example: a start at 100 checks 128..135, then 136..143.
				int counter2 = startPosition + 20; 
				while (!foundEnd)
				{
					if (foundEnd == false)
					{						
						counter2 = counter2 + 8;
					}					
					// If no silence is found before the last 10 samples, the signal is taken to
					// run to the buffer end.
					if ((counter2 + 10) > length)
					{
						foundEnd = true;
						noString = false;
						swipeLenth = length - startPosition;
					}
					else if ((adBytes[counter2] < __High) && (adBytes[counter2] > __Low) && (adBytes[counter2 + 1] < __High) && (adBytes[counter2 + 1] > __Low) && (adBytes[counter2 + 2] < __High) && (adBytes[counter2 + 2] > __Low) && (adBytes[counter2 + 3] < __High) && (adBytes[counter2 + 3] > __Low) && (adBytes[counter2 + 4] < __High) && (adBytes[counter2 + 4] > __Low) && (adBytes[counter2 + 5] < __High) && (adBytes[counter2 + 5] > __Low) && (adBytes[counter2 + 6] < __High) && (adBytes[counter2 + 6] > __Low) && (adBytes[counter2 + 7] < __High) && (adBytes[counter2 + 7] > __Low))
					{
						foundEnd = true;
						noString = false;
						swipeLenth = counter2 - startPosition;
					}
				}					
				foundStart = true;
				
			}			
		}

		if	(noString == false)
		{
			// Extends the signal to the last out-of-band sample in the buffer, so quiet gaps
			// inside it do not cut it short. This can only lengthen the signal, never shorten it.
			int indexEnd10 = length - 1;
			while (indexEnd10 > startPosition)
			{
				if ((adBytes[indexEnd10] >= _Low) && (adBytes[indexEnd10] <= _High))
				{
					--indexEnd10;
				}
				else
				{
					bFindEndWithValidateData = true;
					break;
				}
			}
			if (bFindEndWithValidateData == true)
			{
				if (indexEnd10 > startPosition + swipeLenth)
				{
					swipeLenth = indexEnd10 - startPosition;    
				}
			}
			
			if (startPosition < 10)
			{
				_LeftFlag = true;
			}else
			{
				_LeftFlag = false;
			}
			
			
			// A signal ending within 15 samples of the buffer end is clamped to the end and marked
			// as possibly continuing in the next buffer.
			if (startPosition + swipeLenth> length-15)
			{
				swipeLenth = length - startPosition;
				_RightFlag = true;
			}else
			{
				_RightFlag = false;
			}

			//This is the area to process the data------------------------------------
			if( _LastFlag ==false)
			{
				if (_RightFlag ==true)
				{
					short [] wavValidateData = new short[swipeLenth];
					System.arraycopy(adBytes,startPosition,wavValidateData,0,swipeLenth);
					_listData.add(wavValidateData);
					_mReaderHelper.WriteLogIntoFile("B->BB: size=+"+_listData.size());
					_LastFlag = true;
					return null;
				}else				
				{
					short [] wavValidateData = new short[swipeLenth];
					System.arraycopy(adBytes,startPosition,wavValidateData,0,swipeLenth);
					_LastFlag = false;
					
					_mReaderHelper.WriteLogIntoFile("B->CC: data return, size="+_listData.size());
					return wavValidateData;
				}
				
			}else
			{
				// Pending pieces exist, but this signal does not start at the left edge, so the
				// pieces are not continued. They are decoded on their own, with bIntenal false,
				// and this signal is then handled as if nothing were pending.
				if (_LeftFlag ==false)
				{
					_LastFlag = false;
					int i = 0;
					int totaoLen = 0;
					for(i=0;i< _listData.size();i++)
					{
						totaoLen += _listData.get(i).length;
					}
					if (totaoLen > 0)
					{
						short theData[] = new short[totaoLen];
						int totaoLenEx=0;
						for(i=0;i< _listData.size();i++)
						{
							System.arraycopy(_listData.get(i),0,theData,totaoLenEx,_listData.get(i).length);
							totaoLenEx+= _listData.get(i).length;
						}
						
						// This call decodes the joined pieces and delivers any bytes straight to
						// the receiver; wavSearchData itself does not return them.
						wavgetDataFromWaveParser(theData,theData.length,false);
						_mReaderHelper.WriteLogIntoFile("A->BB: data return, clear size = "+_listData.size());
						_listData.clear();
					}
					
					if (_RightFlag ==true)
					{
						short [] wavValidateData = new short[swipeLenth];
						System.arraycopy(adBytes,startPosition,wavValidateData,0,swipeLenth);
						_listData.add(wavValidateData);
						_mReaderHelper.WriteLogIntoFile("A->BB-AAA: size=+"+_listData.size());
						_LastFlag = true;
						return null;
					}else				
					{
						short [] wavValidateData = new short[swipeLenth];
						System.arraycopy(adBytes,startPosition,wavValidateData,0,swipeLenth);
						_LastFlag = false;
						
						_mReaderHelper.WriteLogIntoFile("## A->BB-BBB: data return, size="+_listData.size());
						return wavValidateData;
					}
					
				}else
				{
					// The signal starts at the left edge, so it is treated as the continuation of
					// the pending pieces and appended to them.
					if (_RightFlag ==true)
					{
						short [] wavValidateData = new short[swipeLenth];
						System.arraycopy(adBytes,startPosition,wavValidateData,0,swipeLenth);
						_listData.add(wavValidateData);
						_mReaderHelper.WriteLogIntoFile("A->AA-AAA: size=+"+_listData.size());
						_LastFlag = true;
						return null;
					}else				
					{
						// The continuation ends inside this buffer, so all pieces are joined
						// oldest first and returned as one signal.
						short [] wavValidateData = new short[swipeLenth];						
						System.arraycopy(adBytes,startPosition,wavValidateData,0,swipeLenth);
						_listData.add(wavValidateData);						
						_mReaderHelper.WriteLogIntoFile("A->AA-BBB: size=+"+_listData.size());
						
						int i = 0;					
						int totaoLen = 0;
						for(i=0;i< _listData.size();i++)
						{
							totaoLen += _listData.get(i).length;
						}						
						_LastFlag = false;
						
						
						if (totaoLen > 0)
						{
							short theData[] = new short[totaoLen];
							int totaoLenEx=0;
							for(i=0;i< _listData.size();i++)
							{
								System.arraycopy(_listData.get(i),0,theData,totaoLenEx,_listData.get(i).length);
								totaoLenEx+= _listData.get(i).length;
							}	
							
							_mReaderHelper.WriteLogIntoFile("A->AA-BBB: data return, clear size = "+_listData.size());
							_listData.clear();
							
							return theData;
						}
					}
					
				}
			}
		}else
		{
			// No signal in this buffer means the pending signal ended exactly at the previous
			// buffer's edge, so it is flushed and returned.
			if (_listData.size() > 0)
			{
				int i = 0;
				int totaoLen = 0;
				for(i=0;i< _listData.size();i++)
				{
					totaoLen += _listData.get(i).length;
				}
				if (totaoLen > 0)
				{
					short theData[] = new short[totaoLen];
					int totaoLenEx=0;
					for(i=0;i< _listData.size();i++)
					{
						System.arraycopy(_listData.get(i),0,theData,totaoLenEx,_listData.get(i).length);
						totaoLenEx+= _listData.get(i).length;
					}					
					_LastFlag = false;
					
					_mReaderHelper.WriteLogIntoFile("No string: old data return= "+_listData.size());
					_listData.clear();
					
					return theData;
				}
			}			
		}
		// Null means there is nothing to decode yet.
		return null;

	}
	
	public void setSaveLogEnable(boolean bSaveLog)
	{
		_bSaveLog = bSaveLog;
	}
	///
	///The parser used when iParserSwithch is 0
	///
	private byte[] wavDataParser2SUpDown(short[] wavData,int length)
	{
		// Works on a copy so that zeroing the last sample leaves the caller's array unchanged.
		short[] theBytes = new short[length] ;
		int i = 0; // counter for the position in wav file
		int y = 0; // sample index

		System.arraycopy(wavData,0, theBytes,0, length);

		List<Byte> decrypt = new ArrayList<Byte>(); // save decoded data, as it is difficult to fix its size

		theBytes[length - 1] = 0;
		// time undershoot at beginning
		while ((i < length) && (theBytes[i] <= highThreshold))
		{
			++i;
		}

		// i now indexes the first sample above highThreshold, and stepping back one makes the loop
		// start on it. If no sample rises above the threshold, i becomes length - 1, the loop body
		// never runs and null is returned.
		--i;
		if (i < length)
		{
			// start bit
			boolean bitStart = true;
			// stop bit
			boolean bitStop = false;
			// bits for first 8
			boolean bit2 = false;
			boolean bit8 = false;
			boolean bit32 = false;
			boolean bit128 = false;

			int firstHalf = 0;
			boolean isFirstHalf = true;

			// bitCounter is the frame position reached so far, and position counts samples since
			// the last level change. is0 starts true because decoding begins on a high sample.
			int bitCounter = 1;
			boolean is0 = true;
			int position = -1;

			for (y = i+ 1; y < length; y++)
			{
				++position;
				
				// A frame position beyond 10 means framing was lost; decoding stops, and the bytes
				// already assembled are kept.
				if (bitCounter > 10)
				{
					break;
				}

				short num = theBytes[y];
				if (is0)
				{
					// time undershoot at end
					if (num < lowThreshold)
					{
						// A high run of position samples has ended. bitCounter advances by one for
						// a short run and by two for a long run, and the switch on its value
						// before the advance sets or clears the bit flags.
						is0 = false;

						if ((position > minNum) && (position < maxNum))
						{
							switch (bitCounter)
							{
							case 0:
								bitStart = false;
								break;
							case 2:
								bit2 = true;
								break;
							case 4:
								bit8 = true;
								break;
							case 6:
								bit32 = true;
								break;
							case 8:
								bit128 = true;
								break;
							case 9:
								bitStop = true;
								break;
							}
							++bitCounter;
							position = 0;

							// When frame position 9 is reached, the next maxNum + 2 samples are
							// checked. If at least maxNum of them are low, the stop level is
							// accepted, y skips half of them and the frame reaches position 10.
							// Example: maxNum 7 checks 9 samples and needs at least 7.
							if (bitCounter == 9)
							{
								int countNumber = 0;
								for (int x = 0; x < maxNum + 2; x++)
								{
									if ((x+y) < length && theBytes[x + y] < lowThreshold)
									{
										++countNumber;
									}
								}
								if (countNumber >= maxNum)
								{
									y += countNumber / 2;
									bitStop = true;
									++bitCounter;
								}
							}
							
						}
						else
						{
							switch (bitCounter)
							{
								case 0:
									bitStart = true;
									break;
								case 1:
									bit2 = true;
									break;
								case 2:
									bit2 = false;
									break;
								case 3:
									bit8 = true;
									break;
								case 4:
									bit8 = false;
									break;
								case 5:
									bit32 = true;
									break;
								case 6:
									bit32 = false;
									break;
								case 7:
									bit128 = true;
									break;
								case 8:
									bit128 = false;
									bitStop = true;
									break;
								default:
									y = length; // break for loop
									break;
							}
							bitCounter += 2;
							position = 0;
							
							if (bitCounter == 9)
							{
								int countNumber = 0;
								for (int x = 0; x < maxNum + 2; x++)
								{
									if ((x+y) < length && theBytes[x + y] < lowThreshold)
									{
										++countNumber;
									}
								}
								if (countNumber >= maxNum)
								{
									y += countNumber / 2;
									bitStop = true;
									++bitCounter;
								}
							}
							
						}

						
						// A frame is complete only when both start and stop are flagged, and this
						// is checked only on high-to-low changes.
						if (bitStart && bitStop)
						{
							byte bbit;
							
							// The first complete frame gives the high nibble. Example: bit2 and
							// bit128 set give 16 + 128 = 144.
							if (isFirstHalf)
							{
								isFirstHalf = false;
								
								firstHalf = 0;
								
								if (bit2)
								{
									firstHalf += 16;
								}
								
								if (bit8)
								{
									firstHalf += 32;
								}
								
								if (bit32)
								{
									firstHalf += 64;
								}
								
								if (bit128)
								{
									firstHalf += 128;
								}
								
								bitStart = false;
								bitStop = false;
								bit2 = false;
								bit8 = false;
								bit32 = false;
								bit128 = false;
								
								// Clearing the state lets the next frame begin from the current
								// low level.
								is0 = false;
								bitCounter = 0;
								position = 0;
								
							}
							else
							{
								isFirstHalf = true;
								
								int currentByte = 0;
								
								if (bit2)
								{
									++currentByte;
								}
								
								if (bit8)
								{
									currentByte += 2;
								}
								
								if (bit32)
								{
									currentByte += 4;
								}
								
								if (bit128)
								{
									currentByte += 8;
								}
								
								// Example: a high nibble of 144 plus a low nibble of 2 (bit8)
								// gives 146, which is stored as the byte -110.
								bbit = (byte) ((currentByte + firstHalf) & 0xff);
								
								decrypt.add(bbit);
								
								bitStart = false;
								bitStop = false;
								bit2 = false;
								bit8 = false;
								bit32 = false;
								bit128 = false;
								
								is0 = false;
								bitCounter = 0;
								position = 0;
								
							}
						}
					}
				}
				else
				{
					// A low run has ended. The same one-or-two advance applies, and the flags are
					// set for low levels.
					if (num > highThreshold)
					{
						is0 = true;

						if ((position > minNum) && (position < maxNum))
						{
							switch (bitCounter)
							{
								case 0:
									bitStart = true;
									break;
								case 1:
								case 3:
								case 5:
								case 7:
									break;
								case 2:
									bit2 = false;
									break;
								case 4:
									bit8 = false;
									break;
								case 6:
									bit32 = false;
									break;
								case 8:
									bit128 = false;
									break;
								default:
									// Setting y to length ends the for loop after its increment.
									y = length; // break for loop
									break;
							}
							++bitCounter;
							position = 0;
						}
						else
						{
							switch (bitCounter)
							{
								case 0:
									bitStart = false;
									//one more case 1 after case 0
								case 1:
									bit2 = false;
									break;
								case 2:
									bit2 = true;
									break;
								case 3:
									bit8 = false;
									break;
								case 4:
									bit8 = true;
									break;
								case 5:
									bit32 = false;
									break;
								case 6:
									bit32 = true;
									break;
								case 7:
									bit128 = false;
									break;
								default:
									y = length; // break for loop
									break;
							}
							bitCounter += 2;
							position = 0;
						}
						
					}
				}
			}

			// to free memory
			theBytes = null;
			
			// Returns null when no complete pair of frames was decoded.
			int length1 = decrypt.size();

			if (length1 > 0)
			{
				byte []decrypt2 = new byte[length1];
				
				for (i = 0; i < length1; i++)
				{
					decrypt2[i] = decrypt.get(i);
				}
				decrypt.clear();
				return decrypt2;
			}
			return null;
		}
		return null;

	}
	///
	///The parser used when iParserSwithch is 1
	///
	private byte[] wavDataParser2S(short[] wavData,int length)
	{
		// Uses the same algorithm as wavDataParser2SUpDown with the polarity mirrored: the initial
		// scan skips samples at or above lowThreshold, and is0 means the signal is in its low
		// half.
		short[] theBytes = new short[length] ;
		int i = 0; // counter for the position in wav file
		int y = 0; // sample index

		System.arraycopy(wavData,0, theBytes,0, length);

		List<Byte> decrypt = new ArrayList<Byte>(); // save decoded data, as it is difficult to fix its size

		theBytes[length - 1] = 0;
		// time undershoot at beginning
		while ((i < length) && (theBytes[i] >= lowThreshold))
		{
			++i;
		}

		// i indexes the first sample below lowThreshold, and the loop starts on it.
		--i;
		if (i < length)
		{
			// start bit
			boolean bitStart = true;
			// stop bit
			boolean bitStop = false;
			// bits for first 8
			boolean bit2 = false;
			boolean bit8 = false;
			boolean bit32 = false;
			boolean bit128 = false;

			int firstHalf = 0;
			boolean isFirstHalf = true;

			int bitCounter = 1;
			boolean is0 = true;
			int position = -1;

			for (y = i+ 1; y < length; y++)
			{
				++position;
				
				if (bitCounter > 10)
				{
					break;
				}

				short num = theBytes[y];
				if (is0)
				{
					// time undershoot at end
					if (num > highThreshold)
					{
						// A low run has ended on a rise above highThreshold; the flag updates
						// match the other parser's high-to-low case.
						is0 = false;

						if ((position > minNum) && (position < maxNum))
						{
							switch (bitCounter)
							{
							case 0:
								bitStart = false;
								break;
							case 2:
								bit2 = true;
								break;
							case 4:
								bit8 = true;
								break;
							case 6:
								bit32 = true;
								break;
							case 8:
								bit128 = true;
								break;
							case 9:
								bitStop = true;
								break;
							}
							++bitCounter;
							position = 0;

							if (bitCounter == 9)
							{
								// The stop-level check here counts samples above highThreshold.
								int countNumber = 0;
								for (int x = 0; x < maxNum + 2; x++)
								{
									if ((x+y) < length && theBytes[x + y] > highThreshold)
									{
										++countNumber;
									}
								}
								if (countNumber >= maxNum)
								{
									y += countNumber / 2;
									bitStop = true;
									++bitCounter;
								}
							}
							
						}
						else
						{
							switch (bitCounter)
							{
								case 0:
									bitStart = true;
									break;
								case 1:
									bit2 = true;
									break;
								case 2:
									bit2 = false;
									break;
								case 3:
									bit8 = true;
									break;
								case 4:
									bit8 = false;
									break;
								case 5:
									bit32 = true;
									break;
								case 6:
									bit32 = false;
									break;
								case 7:
									bit128 = true;
									break;
								case 8:
									bit128 = false;
									bitStop = true;
									break;
								default:
									y = length; // break for loop
									break;
							}
							bitCounter += 2;
							position = 0;
							
							if (bitCounter == 9)
							{
								int countNumber = 0;
								for (int x = 0; x < maxNum + 2; x++)
								{
									if ((x+y) < length && theBytes[x + y] > highThreshold)
									{
										++countNumber;
									}
								}
								if (countNumber >= maxNum)
								{
									y += countNumber / 2;
									bitStop = true;
									++bitCounter;
								}
							}
							
						}

						
						if (bitStart && bitStop)
						{
							byte bbit;
							
							if (isFirstHalf)
							{
								isFirstHalf = false;
								
								firstHalf = 0;
								
								if (bit2)
								{
									firstHalf += 16;
								}
								
								if (bit8)
								{
									firstHalf += 32;
								}
								
								if (bit32)
								{
									firstHalf += 64;
								}
								
								if (bit128)
								{
									firstHalf += 128;
								}
								
								bitStart = false;
								bitStop = false;
								bit2 = false;
								bit8 = false;
								bit32 = false;
								bit128 = false;
								
								is0 = false;
								bitCounter = 0;
								position = 0;
								
							}
							else
							{
								isFirstHalf = true;
								
								int currentByte = 0;
								
								if (bit2)
								{
									++currentByte;
								}
								
								if (bit8)
								{
									currentByte += 2;
								}
								
								if (bit32)
								{
									currentByte += 4;
								}
								
								if (bit128)
								{
									currentByte += 8;
								}
								
								bbit = (byte) ((currentByte + firstHalf) & 0xff);
								
								decrypt.add(bbit);
								
								bitStart = false;
								bitStop = false;
								bit2 = false;
								bit8 = false;
								bit32 = false;
								bit128 = false;
								
								is0 = false;
								bitCounter = 0;
								position = 0;
								
							}
						}
					}
				}
				else
				{
					if (num < lowThreshold)
					{
						// A high run has ended on a fall below lowThreshold.
						is0 = true;

						if ((position > minNum) && (position < maxNum))
						{
							switch (bitCounter)
							{
								case 0:
									bitStart = true;
									break;
								case 1:
								case 3:
								case 5:
								case 7:
									break;
								case 2:
									bit2 = false;
									break;
								case 4:
									bit8 = false;
									break;
								case 6:
									bit32 = false;
									break;
								case 8:
									bit128 = false;
									break;
								default:
									y = length; // break for loop
									break;
							}
							++bitCounter;
							position = 0;
						}
						else
						{
							switch (bitCounter)
							{
								case 0:
									bitStart = false;
									//one more case 1 after case 0
								case 1:
									bit2 = false;
									break;
								case 2:
									bit2 = true;
									break;
								case 3:
									bit8 = false;
									break;
								case 4:
									bit8 = true;
									break;
								case 5:
									bit32 = false;
									break;
								case 6:
									bit32 = true;
									break;
								case 7:
									bit128 = false;
									break;
								default:
									y = length; // break for loop
									break;
							}
							bitCounter += 2;
							position = 0;
						}
						
					}
				}
			}

			// to free memory
			theBytes = null;
			
			int length1 = decrypt.size();

			if (length1 > 0)
			{
				byte []decrypt2 = new byte[length1];
				
				for (i = 0; i < length1; i++)
				{
					decrypt2[i] = decrypt.get(i);
				}
				decrypt.clear();
				return decrypt2;
			}
			return null;
		}
		return null;

	}
	
	public void setParserSwitch(int Parser) {
		this.iParserSwithch = Parser;
	}
	
	public int getParserSwitch(){
		return this.iParserSwithch;
	}
	public void wavDataParser(short[] wavData,int length)
	{
		// Decodes only when wavSearchData returns a non-empty signal. While pieces are held for
		// the next buffer, nothing is decoded.
		short [] wavValidateData = wavSearchData(wavData,length);
		if (wavValidateData != null && wavValidateData.length > 0)
		{
			wavgetDataFromWaveParser(wavValidateData,wavValidateData.length,true);
			wavValidateData = null;
		}
		
	}
	
	/**
	 * Also called by wavSearchData for orphaned pieces; bIntenal only chooses the log file name
	 * prefix.
	 */
	public void wavgetDataFromWaveParser(short[] wavData,int length,boolean bIntenal)
	{
		byte [] res = null;
		short[] wavRealData = null;
		String strFileName = null;
		
		// Lengths are taken from wavData.length, not from the length argument.
		int validatedDataLen = wavData.length;
		
		
		int preAmbleEndPnt = wavPreAmbleProcess(wavData, validatedDataLen);
		
		if (-1 == preAmbleEndPnt)
		{
			short deviceApmBase = wavAdjustDeviceApmBase(wavData, validatedDataLen);
		    if ( deviceApmBase > 0){
		    	// Example: a peak of 14000 gives a base of 14000 / 1.4 + 5 = 10005, which is kept
		    	// for later buffers.
		    	double amplitudeBase = deviceApmBase / 1.4 + 5;
		    	setdevice_Apm_Base(amplitudeBase);
				preAmbleEndPnt = wavPreAmbleProcess(wavData, validatedDataLen);
		    }
		}
		
		if ( this._bSaveLog )
		{
			// The log file is written whether or not a preamble was found.
			strFileName = writethedata(wavData, wavData.length, bIntenal);
		}
		
		_mReaderHelper.WriteLogIntoFile("preAmbleEndPnt is "+String.valueOf(preAmbleEndPnt)+", total length is "+validatedDataLen+", iParserSwithch is "+String.valueOf(iParserSwithch)+", file is "+strFileName);
		if (preAmbleEndPnt!=-1 )
		{		

			// Example: a preamble end at 300 in a 2000-sample signal leaves 1700 samples to
			// decode.
			int realDataLen = validatedDataLen - preAmbleEndPnt ;

			if ( realDataLen > 0 ){
				wavRealData = new short[realDataLen];	
				System.arraycopy(wavData,preAmbleEndPnt, wavRealData,0, realDataLen);
			}

			if (wavRealData != null)
			{
				// A parser switch other than 0 or 1 leaves res null, so nothing is delivered.
				switch (iParserSwithch)
				{
				case 0:
					res = wavDataParser2SUpDown(wavRealData,wavRealData.length);
					break;
				case 1:
					res = wavDataParser2S(wavRealData,wavRealData.length);
					break;
				default:

					break;
				}
			}
			
			wavRealData = null;
						
			if (res != null && res.length > 0)
			{
				_mReaderHelper.ProcessCommandReturn(res);
			}
		}

	}

	public void setFrequenceAudio( int freq )
	{
		frequenceAudio = freq;
	}
	
    private String writethedata(short[] data, int length_samples , boolean bIntenal) 
    {
    	// Older log files are purged first; files from the current minute are kept.
    	deleteOldLogFiles();
    	
		Calendar c = Calendar.getInstance();
		int mDay = c.get( Calendar.DATE );
		int mHour = c.get( Calendar.HOUR_OF_DAY );
		int mMinute = c.get( Calendar.MINUTE );
		int second = c.get( Calendar.SECOND);
		String strFileN = String.format( "OOPCM_%d_%d_%d_%d_%d_%d.wav", mDay, mHour, mMinute, second, frequenceAudio, indexxx );

		_mReaderHelper.WriteLogIntoFile("FileName="+strFileN);
				
    	indexxx ++;
    	
		if ( indexxx > 1000 )
		{
			indexxx =0;
		}
		
		String strFileName = null;
		
		// Signals flushed from pending pieces get an "X_" prefix.
		if ( bIntenal)
		{
			strFileName = _strSaveLogFilePath + File.separator + strFileN;
		}
		else
		{
			
			strFileName = _strSaveLogFilePath + File.separator +"X_" + strFileN;
			
		}

		RandomAccessFile fisWriter = null;
		try {
			// If the file cannot be opened, the name is still returned but nothing is written.
			fisWriter = new RandomAccessFile(strFileName, "rw");
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return strFileN;
		}
			

		//write wav file format header

		byte[] wav_template =
		{ 0x52, 0x49, 0x46, 0x46,  //0-RIFF
		 0x30, 0x00, 0x00, 0x00,  //4-filesize - 8 
		 0x57, 0x41, 0x56, 0x45,  //8-"WAVE" 
		 0x66, 0x6d, 0x74, 0x20,  //12-"fmt " 
		 0x10, 0x00, 0x00, 0x00,  //16- Subchunk1Size = 16
		 0x01, 0x00, 0x01, 0x00,	//20- AudioFormat, NumChannels (PCM =1) 
		  (byte)0x80, (byte)0xbb, 0x00, 0x00,  //24- SampleRate 48000 (rewritten below)
		  0x00, 0x77, 0x01, 0x00,  //28- ByteRate = SampleRate * NumChannels * BitsPerSample/8 (rewritten below)
		  0x02, 0x00, 0x10, 0x00,	//32- BlockAlign = NumChannels * BitsPerSample/8, BitsPerSample = 16
		  0x64, 0x61, 0x74, 0x61, 	//36- 'data'
		  0x00, 0x00, 0x00, 0x00  };//40- datasize
		 
		try {
			// The 44-byte header is written first; its fields at offsets 4, 24, 28 and 40 are
			// overwritten after the samples.
			fisWriter.write(wav_template);
		} catch (IOException e1) {
			e1.printStackTrace();
			return strFileN;
		}

		// 16-bit little-endian samples
		byte[] realBuffer = new byte[ length_samples * 2 ];
		
		// Each sample is stored low byte first; for example, -2 becomes 0xFE followed by 0xFF.
		for ( int i = 0; i<length_samples; i++ )
		{
			realBuffer[ i*2 ] =  (byte)(data[i] & 0xff);
			realBuffer[ i*2 + 1 ] = (byte)((data[i] >> 8) &0xff);
		}
	
		int dataBlock = length_samples * 2;

		try {
			fisWriter.write(realBuffer);
			realBuffer = null;
		} catch (IOException e) {
			e.printStackTrace();
			return strFileN;
		}
		
        try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return strFileN;
		}

		try {

			fisWriter.seek(4);

			// Example: 1000 samples give dataBlock 2000 and a chunk size of 44 + 2000 - 8 = 2036.
			long wavelength = wav_template.length +  dataBlock - 8; 
			
			byte [] byteWaveLength = new byte[4];
			byteWaveLength[0] = (byte)(wavelength & 0xff);
			byteWaveLength[1] = (byte)((wavelength >> 8) & 0xff);
			byteWaveLength[2] = (byte)((wavelength >> 16) & 0xff);
			byteWaveLength[3] = (byte)((wavelength >> 24) & 0xff);
			fisWriter.write(byteWaveLength);

			fisWriter.seek(24);

			byteWaveLength[0] = (byte)(frequenceAudio & 0xff);
			byteWaveLength[1] = (byte)((frequenceAudio >> 8) & 0xff);
			byteWaveLength[2] = (byte)((frequenceAudio >> 16) & 0xff);
			byteWaveLength[3] = (byte)((frequenceAudio >> 24) & 0xff);
			fisWriter.write(byteWaveLength);

			// The header declares one 16-bit channel, so the byte rate is twice the sample rate;
			// 32000 gives 64000.
			int frqA_2 = frequenceAudio * 2;

			fisWriter.seek(28);
			byteWaveLength[0] = (byte)(frqA_2 & 0xff);
			byteWaveLength[1] = (byte)((frqA_2 >> 8) & 0xff);
			byteWaveLength[2] = (byte)((frqA_2 >> 16) & 0xff);
			byteWaveLength[3] = (byte)((frqA_2 >> 24) & 0xff);
			fisWriter.write(byteWaveLength);

			fisWriter.seek(40);

			byteWaveLength[0] = (byte)(dataBlock & 0xff);
			byteWaveLength[1] = (byte)((dataBlock >> 8) & 0xff);
			byteWaveLength[2] = (byte)((dataBlock >> 16) & 0xff);
			byteWaveLength[3] = (byte)((dataBlock >> 24) & 0xff);
			fisWriter.write(byteWaveLength);

			fisWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

       // Every path returns the bare file name, not the full path.
       return strFileN;
	}
	
	public void setMsgReceiver( wavParserMsgReceiver mr )
	{
		_mReaderHelper = mr;		
	}
	
	public void setSaveLogFilePath( String strSLFP )
	{
		_strSaveLogFilePath = strSLFP;
	}
	
	public void deleteLogFiles(){
		if ( _strSaveLogFilePath != null  )
		{
			try
			{
				
				File logDir = new File( _strSaveLogFilePath );
				
				if ( logDir.isDirectory() )
				{
					
					File[] loglists = null;
					
					loglists = logDir.listFiles( new FilenameFilter(){
						@Override
						public boolean accept(File dir, String name) {
							// Only files with these name patterns are deleted; other files in the
							// directory are left alone.
							return (name.endsWith(".wav") && name.startsWith("OOP")) 
									|| ( name.endsWith(".wav") && name.startsWith("X_OOP")) 
									|| (name.endsWith(".txt") && name.startsWith("Log_")) ;
						}} );
					
					for(int i=0; i< loglists.length;i++)
					{
						loglists[ i].delete();
					}
					
					loglists = null;
				}
				
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
			
		
		}
		
	}
	
	public void deleteOldLogFiles()
	{
		if ( _strSaveLogFilePath != null  )
		{
			try
			{
				
				File logDir = new File( _strSaveLogFilePath );
				
				if ( logDir.isDirectory() )
				{
					
					
					File[] loglists = null;
					
					loglists = logDir.listFiles( new FilenameFilter(){
						@Override
						public boolean accept(File dir, String name) {
							
							// The bound is recomputed for each file. Names are compared as
							// strings, ignoring case: with a bound ending in _9_30, a name ending
							// in _9_29_... sorts lower and is deleted, while a name starting with
							// the bound itself is longer and is kept.
							Calendar c = Calendar.getInstance();
							int mDay = c.get( Calendar.DATE );
							int mHour = c.get( Calendar.HOUR_OF_DAY );
							int mMinute = c.get( Calendar.MINUTE );
							
							String OOPCMFileN = String.format( "OOPCM_%d_%d_%d", mDay, mHour, mMinute );
							String XOOPCMFileN = String.format( "X_OOPCM_%d_%d_%d", mDay, mHour, mMinute );
							
							return  (name.startsWith("OOP") && name.compareToIgnoreCase(OOPCMFileN) < 0 ) || 
									( name.startsWith("X_OOP") && name.compareToIgnoreCase(XOOPCMFileN) < 0 );
						}} );
					
					for(int i=0; i< loglists.length;i++)
					{
						loglists[ i].delete();
					}
					
					loglists = null;
				}
				
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
			
		
		}		
	}
	
	public short[] convertBBWave(short[] wavData, int length) {
		short[] convertWavData = null;
		try {
			// Starts at the most negative of the first four samples. If none of them is below 0,
			// it starts at index 0.
			int evalStartingPnts = 4;
			int startPnt = 0;
			int startPnt_value = 0;
			for (int ii = 0; ii < evalStartingPnts; ii++) {
				if (wavData[ii] < startPnt_value) {
					startPnt_value = wavData[ii];
					startPnt = ii;
				}
			}
			int[] delta = new int[length];
			for (int i = startPnt; i < length - startPnt - 1; i++) {
				delta[i] = wavData[i + 1] - wavData[i];
				// A flat step takes the direction of the previous, already adjusted step, or
				// falling at index 0, so a flat stretch alone never creates a turning point.
				if (delta[i] == 0) {
					delta[i] = (i > 0 && delta[i - 1] > 0) ? 1 : -1;
				}
			}

			convertWavData = new short[length];
			int j = 0;
			// bitCounter counts the samples since the last turning point, starting at 1.
			int bitCounter = 1;
			int previous_bitCounter = 0;
			int i_debit = 0;
			for (int i = startPnt; i < length - startPnt - 1; i++) {
				// A sign change between consecutive steps means the sample at i + 1 is a local
				// extreme.
				if (delta[i] * delta[i + 1] <= 0) {
					int ii_maxmin_index = 0;
					int ii_maxmin_value = 0;
					// Example: maxNum 6, bitCounter 3 and no debit give a look-ahead window of 10
					// - 3 = 7 samples.
					int evalPeakPnts = (this.maxNum - 1) * 2 - bitCounter - i_debit;
					i_debit = 0;
					// Conversion stops when the window would pass the end; the output beyond j
					// stays 0.
					if (i + 2 + evalPeakPnts >= length) {
						break;
					}
					// Searches the window for a more extreme sample in the same direction, with
					// later ties winning. Because the running extreme starts at 0, after a rise
					// only non-negative samples can be chosen, and after a fall only non-positive
					// ones.
					for (int ii = 1; ii <= evalPeakPnts; ii++) {
						if (delta[i] > 0) {
							if (wavData[i + 1] < wavData[i + 1 + ii]) {
								if (ii_maxmin_value <= wavData[i + 1 + ii]) {
									ii_maxmin_value = wavData[i + 1 + ii];
									ii_maxmin_index = ii;
								}
							}
						} else {
							if (wavData[i + 1] > wavData[i + 1 + ii]) {
								if (ii_maxmin_value >= wavData[i + 1 + ii]) {
									ii_maxmin_value = wavData[i + 1 + ii];
									ii_maxmin_index = ii;
								}
							}
						}

					}
					bitCounter += ii_maxmin_index;

					// The tolerance is 20% of the turning value, computed in integer arithmetic;
					// 5000 gives 1000. Three or more samples within it after the chosen extreme,
					// whether or not they are consecutive, extend the segment as a plateau.
					float i_tolerance = Math.abs((wavData[i + 1]) * 20 / 100);
					int i_toleratedNum = 0;
					for (int ii = ii_maxmin_index + 1; ii <= evalPeakPnts; ii++) {
						if (i + 1 + ii < length && Math.abs(wavData[i + 1 + ii] - wavData[i + 1]) < i_tolerance) {
							i_toleratedNum += 1;
						}
					}

					if (i_toleratedNum >= 3) {
						bitCounter += i_toleratedNum;
						ii_maxmin_index += i_toleratedNum;
					}

					// A segment ending in a rise is written as -30000, and one ending in a fall as
					// +30000.
					short tempApmBase = (short) ((delta[i] > 0) ? -30000 : 30000);
					for (int ii = 0; ii < bitCounter; ii++) {
						convertWavData[j + ii] = tempApmBase;
					}

					// Length corrections: a short segment (minNum + 1) after a maxNum-long one
					// takes over the previous segment's last sample. A long segment after a short
					// one gives up its first sample to the previous level. Otherwise a long
					// segment shrinks the next look-ahead window by one through i_debit.
					if (bitCounter != this.maxNum && bitCounter < (this.maxNum - 1) * 2) {
						if ((bitCounter == this.minNum + 1 || bitCounter >= (this.maxNum - 1) * 2)
								&& previous_bitCounter == this.maxNum) {
							convertWavData[j - 1] = tempApmBase;
						}
					} else if (previous_bitCounter == this.minNum + 1) {
						convertWavData[j] = (short) (tempApmBase * -1);
					} else {
						i_debit = 1;
					}
					
					
					previous_bitCounter = bitCounter;
					j = j + bitCounter;
					bitCounter = 1;
					// Skips the samples merged into this segment so the next turning point is
					// searched after them.
					i += ii_maxmin_index;
				} else {
					bitCounter++;
				}
			}
		}finally
		{
			// The conversion result is logged only when saving logs is enabled.
			if (this._bSaveLog == true)
			{
				_mReaderHelper.WriteLogIntoFile("Exiting Conversion. Converted Data Length is " + String.valueOf(convertWavData.length) );
			}
		}
		
		return convertWavData;
	}
}
