/*
 * Captures 16-bit mono PCM audio from the microphone and passes it, as samples, to a wave parser
 * on a second thread. RetrieveData first stops any earlier run. It then starts a recording thread,
 * which reads AudioRecord blocks into a thread-safe buffer through putBuffer, and a consumer
 * thread, which drains that buffer into the parser. Both threads loop on one static running flag.
 * The recorder holds a lock for its whole run, so cancelRetrieveData can clear the flag and then
 * block on the lock until the microphone is released. setConfigParams must be called before
 * RetrieveData, because both the file name and the recording thread read the configuration.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataRetrieve {

	//Define a temp file name to store data
	private String strFileName = null;

	//Record thread lock
	private Lock mRecordThreadLock = new ReentrantLock();

	/**
	 * Supplies the sample rate and buffer sizes; a size of zero makes the recording thread derive
	 * its own.
	 */
	private StructConfigParameters myCfgParams = null;
	
	private Context mContex = null;
	
	//For wav file parser 
	private wavParser mWaveParser = null;

	//Buffer to handle the wave data
	private UniMagBufferWithThreadSafe myBuffer = new UniMagBufferWithThreadSafe();

	/**
	 * Because the flag is static, every DataRetrieve instance shares it, so cancelling one
	 * instance stops the loops started by any other.
	 */
	private static class ThreadStateOfRecordAudio
	{
		//Record Audio Thread stat
		public static boolean bRunning = false;
	}

	public DataRetrieve(Context ctx)
	{
		mContex = ctx;
	}
	public void setConfigParams(StructConfigParameters strCfgParams)
	{
		myCfgParams = strCfgParams;
	}

	public void setWaveParser(wavParser _wp)
	{
		mWaveParser = _wp;
	}
	
	/**
	 * Clearing the flag ends both thread loops, and the 300 ms sleep gives them time to notice.
	 * Taking the lock and releasing it at once then blocks until the recording thread has stopped
	 * and released the AudioRecord, because that thread holds the lock from start to end. The
	 * parser thread holds no lock, so it is not waited for.
	 */
	public void cancelRetrieveData() {

		try {
			if(ThreadStateOfRecordAudio.bRunning)
			{
				ThreadStateOfRecordAudio.bRunning = false;
				Thread.sleep(300);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		//Wait until the recording thread has finished
		mRecordThreadLock.lock();

		mRecordThreadLock.unlock();

		System.gc();
	}

	public void RetrieveData()
	{		
		// Stops any running capture first, so a second call does not leave two recorders open on
		// the microphone.
		cancelRetrieveData();

		try {
			//Generate a temp recording file name
			Calendar c = Calendar.getInstance();

			int        mDay = c.get(Calendar.DAY_OF_MONTH);
			final int	mHour = c.get(Calendar.HOUR_OF_DAY);
			final int	mMinute = c.get(Calendar.MINUTE);
			final int	second = c.get(Calendar.SECOND);

			// For example, day 5 at 14:03:09 with an input frequency of 48000 gives
			// PCM_5_14_3_9_48000.wav.
			String strFileN = String.format("PCM_%d_%d_%d_%d_%d.wav", mDay,mHour,mMinute,second, myCfgParams.getFrequenceInput());

			strFileName = Common.getLocalFilePath(mContex) + strFileN + File.separator + strFileN;

			//Start the recording thread
			ThreadStateOfRecordAudio.bRunning = true;
			// The flag is set just before the threads start; if it were still false, their while
			// loops would exit at once.
			Thread myRec = new Thread(threadStartRec);
			myRec.start();
			
			//Start the data parser thread
			Thread myDataProcessor = new Thread(threadOutputData);
			myDataProcessor.start();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	//This is the recording thread
	private Runnable threadStartRec = new Runnable() {
		public void run() {

			// The lock is held for the whole recording, including the failure return below. That
			// return must release it, or cancelRetrieveData would block forever.
			mRecordThreadLock.lock();
			boolean bSave = false;
			byte[] wav_template = {
					'R', 'I', 'F', 'F',              // ID
					'0', 0, 0, 0, // total size
					'W', 'A', 'V', 'E',              // ID
					'f', 'm', 't', ' ',              // ID
					16, 0, 0, 0,                     // fmt chunk size
					1, 0, 1, 0,                      // wFormatTag + nChannels
					(byte)0x80, (byte)0xbb, 0, 0,                // 48000Hz    // nSamplesPerSec
					0, 119, 1, 0,                          // nAveBytesPerSec
					2, 0, 16, 0,                    // nBlockAlign + wBitsPerSample
					'd', 'a', 't', 'a',
					0, 0, 0, 0 };

			int _nAudioRecordBufferSize = myCfgParams.getRecordBufferSize();
			int _nAudioRecordReadBufferSize = myCfgParams.getRecordReadBufferSize();
			int frequencyInput = myCfgParams.getFrequenceInput();

			AudioRecord _mAudioRecorder;
			try{			  		  
				// A zero buffer size from the configuration falls back to four times the platform
				// minimum, and a zero read size then becomes four times that. For example, a
				// minimum of 1000 bytes gives a 4000-byte read block and a 16000-byte AudioRecord
				// buffer.
				if(_nAudioRecordBufferSize == 0)
					_nAudioRecordBufferSize = AudioRecord.getMinBufferSize(frequencyInput,
							      							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							      							AudioFormat.ENCODING_PCM_16BIT) * 4;
				if(_nAudioRecordReadBufferSize == 0)
				{				  
					_nAudioRecordReadBufferSize = _nAudioRecordBufferSize * 4;	
					_mAudioRecorder = new AudioRecord(AudioSource.MIC,
													frequencyInput,
											      	AudioFormat.CHANNEL_CONFIGURATION_MONO,
											      	AudioFormat.ENCODING_PCM_16BIT,
											      	_nAudioRecordReadBufferSize);
				}else
				{
					_mAudioRecorder = new AudioRecord(AudioSource.MIC,
													frequencyInput,
										      		AudioFormat.CHANNEL_CONFIGURATION_MONO,
										      		AudioFormat.ENCODING_PCM_16BIT,
										      		_nAudioRecordReadBufferSize);
				}
				_mAudioRecorder.startRecording();
			}catch(Exception e)
			{
				e.printStackTrace();
				mRecordThreadLock.unlock();
				return;
			}

			byte[] mBuffer = new byte[_nAudioRecordBufferSize];

			RandomAccessFile fisWriter = null;
			if( bSave)
			{
				try {
					fisWriter = new RandomAccessFile(strFileName, "rw");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				try {
					fisWriter.write(wav_template);					
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}

			byte [] realBuffer = null;
		    long dataBlock = 0;  
		    
		    while (ThreadStateOfRecordAudio.bRunning) {		    	
		    	int len = 0;
		    	try {
					// Each read returns up to one block of bytes, which is copied into an array of
					// exactly len bytes before conversion. If read returns a negative error code,
					// that allocation throws; the exception is caught and logged, and the loop
					// reads again.
					len = _mAudioRecorder.read(mBuffer, 0, _nAudioRecordBufferSize);
					
					realBuffer = new byte[len];
					System.arraycopy(mBuffer, 0, realBuffer, 0, len);
					
					putBuffer(realBuffer, len);
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}

		    	  if( bSave)
		    	  {
		    		try {
						fisWriter.write(realBuffer);
						dataBlock += len;
					} catch (IOException e1) {
						e1.printStackTrace();
					}
		    	  }

		      realBuffer = null;
		    }		    
		    
			try {
				// Reached once the flag is cleared. A waiting cancelRetrieveData relies on the
				// stop and release here happening before the unlock at the end.
				_mAudioRecorder.stop();
				_mAudioRecorder.release();
				if( bSave)
				{
					fisWriter.seek(4);
					
					long wavelength = 0;
					wavelength = dataBlock + wav_template.length - 8;
					byte[] byteWaveLength = new byte[4];
				    byteWaveLength[0] = (byte) (wavelength & 0xFF);    
				    byteWaveLength[1] = (byte) ((wavelength >> 8) & 0xFF);    
				    byteWaveLength[2] = (byte) ((wavelength >> 16) & 0xFF);    
				    byteWaveLength[3] = (byte) ((wavelength >> 24) & 0xFF);

					fisWriter.write(byteWaveLength);//total size
					
					fisWriter.seek(24);
					byteWaveLength[0] = (byte) (frequencyInput & 0xFF);    
				    byteWaveLength[1] = (byte) ((frequencyInput >> 8) & 0xFF);    
				    byteWaveLength[2] = (byte) ((frequencyInput >> 16) & 0xFF);    
				    byteWaveLength[3] = (byte) ((frequencyInput >> 24) & 0xFF); 
					fisWriter.write(byteWaveLength);//audioSampleRate
					
					
					int frqA_2 = frequencyInput*2;
					fisWriter.seek(28);
					byteWaveLength[0] = (byte) (frqA_2 & 0xFF);    
				    byteWaveLength[1] = (byte) ((frqA_2 >> 8) & 0xFF);    
				    byteWaveLength[2] = (byte) ((frqA_2 >> 16) & 0xFF);    
				    byteWaveLength[3] = (byte) ((frqA_2 >> 24) & 0xFF); 					
					fisWriter.write(byteWaveLength);//nAveBytesPerSec
					
					fisWriter.seek(40);
					byteWaveLength[0] = (byte) (dataBlock & 0xFF);    
				    byteWaveLength[1] = (byte) ((dataBlock >> 8) & 0xFF);    
				    byteWaveLength[2] = (byte) ((dataBlock >> 16) & 0xFF);    
				    byteWaveLength[3] = (byte) ((dataBlock >> 24) & 0xFF);
					fisWriter.write(byteWaveLength);//data size

					fisWriter.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}catch (Exception e) {

				e.printStackTrace();
			}

			mRecordThreadLock.unlock();   
		}

	};

	private Runnable threadOutputData = new Runnable() {
		@Override
		public void run() {
			// Polls the shared buffer every 20 ms until the flag clears, handing each non-null
			// sample block to the parser with its own length. A null result or a null parser skips
			// the block.
			while (ThreadStateOfRecordAudio.bRunning) {		    	
		    	try {
		    		short [] tmpBuf = myBuffer.get();
					if(tmpBuf != null && mWaveParser!=null)
					{
						//Parse the wave data now
						mWaveParser.wavDataParser(tmpBuf, tmpBuf.length);
					} 
					tmpBuf = null;
		    		Thread.sleep(20);					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	
	
	/**
	 * Converts little-endian 16-bit PCM into samples: the byte pair (0x34, 0x12) becomes 0x1234,
	 * and (0xFF, 0xFF) becomes -1. Masking the low byte with 0xff keeps its sign from spilling
	 * into the high bits. An odd length drops the last byte, because length/2 rounds down.
	 */
	private void putBuffer(byte[] wavData, int length)
	{
		try{
			short[] temp = new short[length/2];
			int i = 0;		
			//Convert little-endian 16-bit PCM bytes to samples
			for(i = 0;i < length/2; i++)
			{
				short tv1 = (wavData[2*i]);			
				short tv2 = (wavData[2*i+1]);
				short val = (short) ((tv1 & 0xff) | ((tv2 << 8) & 0xff00));
				temp[i] = val;
			}		
			myBuffer.put(temp);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}
}
