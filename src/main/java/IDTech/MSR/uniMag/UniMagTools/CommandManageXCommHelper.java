/*
 * Turns a command string into an 8-bit stereo PCM signal and plays it through an AudioTrack on a
 * background thread, and can also save a buffer as a WAV file. beginSendCommand stops any earlier
 * playback and then starts a worker thread. The worker sets the shared running flag and calls
 * CreateCommunicateWave, which maps characters to 2-bit symbols, takes a wave segment for each
 * symbol from a table for the output rate, joins the segments and plays them until stopSendCommand
 * clears the flag or interrupts the thread. The flag is read and written only under
 * mCommThreadLock. setConfigParams must be called first, since the output rate and wave direction
 * come from it.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageXCommHelper {
	/**
	 * Running index placed in WAV file names; it is reset to 0 once it passes 1000, so it takes
	 * values 0 to 1000.
	 */
	int indexxx=0;
	/**
	 * Guards every read and write of ThreadStateOfXComm.bRunning, which is shared by callers and
	 * the playback thread.
	 */
	private Lock mCommThreadLock = new ReentrantLock();
	/**
	 * Most recent playback thread; it is replaced on each beginSendCommand.
	 */
	private Thread _mThreadPlay = null;
	private StructConfigParameters myCfgParams = null;
	
	/**
	 * Supplies the output frequency and wave direction read by the wave builders and by
	 * writethedata, so it must be set before either is used.
	 */
	public void setConfigParams(StructConfigParameters strCfgParams){
		myCfgParams = strCfgParams;
	}
	/**
	 * Any running playback is stopped first, and its thread is waited for before a new thread is
	 * created and started here.
	 */
	public void beginSendCommand(String strCmd, boolean bLooop){
		// Clearing the flag and interrupting the old thread both end its wait loop, so the isAlive
		// poll below terminates once that thread has released its track.
		stopSendCommand();
		// play the command on its own thread
		if (_mThreadPlay != null) {
            // Polls every 10 ms; an interrupt of the calling thread is only printed, so waiting
            // goes on until the old thread has ended.
            while (_mThreadPlay.isAlive()) {
	            try {
	            	Thread.sleep(10);
	            	
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
            }
			_mThreadPlay = null;
			_mThreadPlay = new EricStartCommunicateWithUniMagII(strCmd, bLooop);
        }else{
        	_mThreadPlay = new EricStartCommunicateWithUniMagII(strCmd, bLooop);
		}

		// The new thread sets bRunning to true itself at the start of run, not here.
		_mThreadPlay.start();
	}
	
	/**
	 * Clears the running flag under the lock, then interrupts the playback thread; either one
	 * makes CreateCommunicateWave leave its wait loop, stop and release the track. Nothing is
	 * joined here; beginSendCommand does the waiting.
	 */
	public void stopSendCommand(){
		mCommThreadLock.lock();
		try {
			ThreadStateOfXComm.bRunning = false;
		} finally {
			mCommThreadLock.unlock();
		}
		
		if(_mThreadPlay != null){
			_mThreadPlay.interrupt();
		}
	}

	/**
	 * Builds the whole signal for strData, plays it and blocks the calling thread until playback
	 * is cancelled. bLoop makes the track repeat without end; otherwise it plays once but the
	 * method still waits for the cancel. Nothing is played when no segments result, e.g. for an
	 * empty or one-character string.
	 */
	private void CreateCommunicateWave(String strData, boolean bLoop){
		
		byte[] dataBuffer;
		int frequencyOutput = myCfgParams.getFrequenceOutput();
		int channel_playback = AudioFormat.CHANNEL_OUT_STEREO;
		
		dataBuffer = toByteArray(strData);
	
		List<byte[]> _listWaveData = new ArrayList<byte[]>();
		
		if(dataBuffer != null){
			// Characters are taken in pairs, so with an odd count the last one is dropped. Each
			// byte from toByteArray holds a hex value in its low nibble and 0x7 ('p') or 0xf
			// (other non-hex) in its high nibble.
			for (int i = 0; i < dataBuffer.length/2; i++) {
				byte _data1 = dataBuffer[i * 2];
				byte _data2 = dataBuffer[i * 2 +1];
				byte low1 = (byte) (_data1 & 0x03);
				byte high1 = (byte) ((_data1 >> 2) & 0x03);
				byte low2 = (byte) (_data2 & 0x03);
				byte high2 = (byte) ((_data2 >> 2) & 0x03);
				byte highFlag1 = (byte) ((_data1 >> 4) & 0x0f);
				byte highFlag2 = (byte) ((_data2 >> 4) & 0x0f);
				// Example "1b": _data1 0x01 gives low1 1, high1 0; _data2 0x0b gives low2 3, high2
				// 2. Segments are queued for symbols 3, 2, 1, 0, so the second character of the
				// pair goes first, each as its low 2 bits and then bits 2-3.
				if (highFlag2 == 0x00 && highFlag1 == 0x00) {
					byte[] tmpLow1 = getWaveBufferDataByFlag(low1, frequencyOutput);
					byte[] tmpHig1 = getWaveBufferDataByFlag(high1, frequencyOutput);
					byte[] tmpLow2 = getWaveBufferDataByFlag(low2, frequencyOutput);
					byte[] tmpHig2 = getWaveBufferDataByFlag(high2, frequencyOutput);
					_listWaveData.add(tmpLow2);
					_listWaveData.add(tmpHig2);
					_listWaveData.add(tmpLow1);
					_listWaveData.add(tmpHig1);
				}else{
					// OR of the two high nibbles gives 0x07 when 'p' is paired with a hex digit or
					// another 'p', and 0x0f when any other character is involved. That single
					// segment fills all four symbol slots.
					highFlag2 |= highFlag1;
					byte[] tmp = getWaveBufferDataByFlag(highFlag2, frequencyOutput);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
				}
			}
		}
		int totaoLenEx =0;
		int totaoLen = 0;
		// Joins all segments in list order into one contiguous buffer, because a static-mode track
		// takes all of its data in one write.
		if(_listWaveData.size()>0){
			for (int i=0; i<_listWaveData.size(); i++) {
				totaoLen += _listWaveData.get(i).length;
			}
			byte[] realBuffer = new byte[totaoLen];
			for (int i=0; i<_listWaveData.size(); i++) {
				System.arraycopy(_listWaveData.get(i), 0, realBuffer, totaoLenEx, _listWaveData.get(i).length);
				totaoLenEx += _listWaveData.get(i).length;
			}
			_listWaveData.clear();
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					frequencyOutput, channel_playback,
					AudioFormat.ENCODING_PCM_8BIT, realBuffer.length,
					AudioTrack.MODE_STATIC);
			if(bLoop){
				// Loop points count frames; with 8-bit stereo a frame is 2 bytes, so the last
				// frame is length/2-1, and a count of -1 repeats without end.
				audioTrack.setLoopPoints(0, realBuffer.length/2-1,-1);
			}
			
			audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
			
			// In static mode the data must be written before play is called.
			audioTrack.write(realBuffer, 0, realBuffer.length);
			audioTrack.play();

			boolean  bwait = true;
			mCommThreadLock.lock();
			try {
				bwait = ThreadStateOfXComm.bRunning;
			} finally {
				mCommThreadLock.unlock();
			}
			
			// Polls the flag every 10 ms; an interrupt also ends the wait, so the track is stopped
			// and released either way.
			while (bwait) {
				try {
					Thread.sleep(10);
					mCommThreadLock.lock();
					try {
						bwait = ThreadStateOfXComm.bRunning;
					} finally {
						mCommThreadLock.unlock();
					}
				} catch (InterruptedException e) {
					bwait = false;
				}
			}
			audioTrack.stop();
			audioTrack.release();
		}
	}

	/**
	 * Writes realBuffer 50 times into a WAV file in the SD root, named from the current day, hour,
	 * minute, second, output frequency and indexxx. It returns the bare file name, not the path,
	 * whether or not writing succeeded. length must equal realBuffer.length, since the header
	 * sizes come from length while the whole array is written.
	 */
	public String writethedata(byte[] realBuffer, int length) {
		//new file name should be: CH_XXX_YYY_ZZZ_Www_VVV_III.wav
		//XXX – the day when file was created
		//YYY – the hour
		//ZZZ – the minutes
		//Www – the seconds
	    //VVV - the configuration frequency;
		//III - the running file index

        final Calendar c = Calendar.getInstance();
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        final int mHour = c.get(Calendar.HOUR_OF_DAY);
        final int mMinute = c.get(Calendar.MINUTE);
        final int second = c.get(Calendar.SECOND);
        String strFileN;
        String strFileName;
        strFileN = String.format("CH_%d_%d_%d_%d_%d_%d.wav", mDay, mHour, mMinute, second, myCfgParams.getFrequenceOutput(),indexxx);
        
        indexxx++;
        if(indexxx>1000){indexxx=0;}
        strFileName = Common.getSDRootFilePath()+File.separator + strFileN;
       
		RandomAccessFile fisWriter = null;

        int dataBlock=0;
		
		try {
			fisWriter = new RandomAccessFile(strFileName,"rw");
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return strFileN;
		}		

		// Header template whose RIFF size, sample rate, byte rate and data size fields are
		// overwritten below at offsets 4, 24, 28 and 40 once the data size is known.
		byte wav_template[] = { 0x52, 0x49, 0x46, 0x46, 0x30, 0x00, 0x00, 0x00,
				0x57, 0x41, 0x56, 0x45, 0x66, 0x6d, 0x74, 0x20, 
				0x10, 0x00, 0x00, 0x00, 0x01, 0x00, 0x02, 0x00, 
				(byte) 0x80, (byte) 0xbb, 0x00, 0x00, 0x00, 0x77,
				0x01, 0x00, 0x02, 0x00, 0x08, 0x00, 0x64, 0x61,
				0x74, 0x61, 0x00, 0x00, 0x00, 0x00};
		try {
			fisWriter.write(wav_template);
		} catch (IOException e1) {
			e1.printStackTrace();
			return strFileN;
		}

		
		final int timesbyte = 50;
		try{
			for (int i = 0; i < timesbyte; i++) {
				fisWriter.write(realBuffer);
			}
			// Example: a length of 400 gives dataBlock 50 * 400 = 20000.
			dataBlock = timesbyte*length;
		}catch (IOException e) {
			e.printStackTrace();
			return strFileN;
		}
		
		realBuffer=null;
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return strFileN;
		}
		
		try {
			// write wave length
			fisWriter.seek(4);
			// The RIFF size counts everything after the first 8 bytes: with dataBlock 20000 and
			// the 44-byte template this is 20000 + 44 - 8 = 20036.
			long wavelength = dataBlock + wav_template.length-8;
			
			byte byteWaveLength[] = new byte[4];
			// Each field is written little-endian, low byte first.
			byteWaveLength[0] = (byte) (wavelength & 0xff);
			byteWaveLength[1] = (byte) ((wavelength >> 8) & 0xff);
			byteWaveLength[2] = (byte) ((wavelength >> 16) & 0xff);
			byteWaveLength[3] = (byte) ((wavelength >> 24) & 0xff);
			fisWriter.write(byteWaveLength);

			// write Sample Rate
			fisWriter.seek(24);
			byteWaveLength[0] = (byte) (myCfgParams.getFrequenceOutput() & 0xff);
			byteWaveLength[1] = (byte) ((myCfgParams.getFrequenceOutput() >> 8) & 0xff);
			byteWaveLength[2] = (byte) ((myCfgParams.getFrequenceOutput() >> 16) & 0xff);
			byteWaveLength[3] = (byte) ((myCfgParams.getFrequenceOutput() >> 24) & 0xff);
			fisWriter.write(byteWaveLength);

			// write ByteRate (sample rate * 2)
			int frqA_2 = myCfgParams.getFrequenceOutput()*2;
			// Byte rate is two bytes per frame for 8-bit stereo, so 48000 Hz gives 96000.
			fisWriter.seek(28);
			byteWaveLength[0] = (byte) (frqA_2 & 0xff);
			byteWaveLength[1] = (byte) ((frqA_2 >> 8) & 0xff);
			byteWaveLength[2] = (byte) ((frqA_2 >> 16) & 0xff);
			byteWaveLength[3] = (byte) ((frqA_2 >> 24) & 0xff);
			fisWriter.write(byteWaveLength);

			// write data length
			fisWriter.seek(40);
			byteWaveLength[0] = (byte) (dataBlock & 0xff);
			byteWaveLength[1] = (byte) ((dataBlock >> 8) & 0xff);
			byteWaveLength[2] = (byte) ((dataBlock >> 16) & 0xff);
			byteWaveLength[3] = (byte) ((dataBlock >> 24) & 0xff);
			fisWriter.write(byteWaveLength);

			try {
				// The file is closed only after all four header fields have been patched.
				fisWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strFileN;
	}
	
	
	/**
	 * Converts each character to one byte, not each pair of hex digits. The low nibble is the hex
	 * value, and the high nibble is 0 for hex digits, 0x7 for 'p' and 0xf otherwise. Non-hex
	 * characters get low nibble 0xf because Character.digit returns -1. Example: "3P!" is
	 * lowercased and gives 0x03, 0x7f, 0xff. Null throws IllegalArgumentException, and an empty
	 * string gives an empty array.
	 */
	private byte[] toByteArray(String hexString) {
		if (hexString == null) {
			throw new IllegalArgumentException("this hexString must not be empty");
		}

		hexString = hexString.toLowerCase();
		byte[] byteArray = new byte[hexString.length()];
		int k = 0;
		byte data = 0;
		for (int i = 0; i < byteArray.length; i++) {
			data = (byte) (Character.digit(hexString.charAt(k), 16) & 0xFF);;
			byteArray[i] = (byte) (data & 0x0f);
			if (hexString.charAt(k) >= '0' && hexString.charAt(k) <= '9') {

			} else if(hexString.charAt(k) >= 'a' && hexString.charAt(k) <= 'f'){

			} else if(hexString.charAt(k) == 'p'){
				byteArray[i] = (byte)(byteArray[i] | 0x70);
			}else{
				byteArray[i] = (byte)(byteArray[i] | 0xf0);
			}
			k++;
		}

		return byteArray;
	}
	/**
	 * Only exactly 24000 selects the 24 kHz table; 48000 and every other rate use the 48 kHz
	 * table.
	 */
	private byte[] getWaveBufferDataByFlag(byte flag,int freqOutput) {
		byte[] ret = null;
		switch (freqOutput) {
			case 48000:
				ret = getWaveBufferDataByFlag48K(flag);
			break;
			case 24000:
				ret = getWaveBufferDataByFlag24K(flag);
			break;
			default:
				ret = getWaveBufferDataByFlag48K(flag);
			break;
        }
		return ret;
	}
	/**
	 * A segment is a mid-level start frame, then times frames with the two channels at opposite
	 * extremes, another start frame, then times frames with the channels swapped, and that block
	 * is repeated 10 times. Direction 1 swaps which channel goes high. Symbols 0, 1, 2, 3 and
	 * marker 0x0f use times 9, 7, 6, 5 and 11. Marker 0x07 uses times 7 without the leading start
	 * frame, and an unknown flag returns null.
	 */
	private byte[] getWaveBufferDataByFlag48K(byte flag) {
		byte[] playBuffer = null;
		int times = 0;

		byte[] startFrame = { (byte) 0x80, (byte) 0x80 };
		byte[] positiveFrame = { (byte) 0xff, 1 };
		byte[] negativeFrame = { 1, (byte) 0xff };
		// 方向问题
		if(1 == myCfgParams.getDirectionOutputWave()){
			positiveFrame[0] = 1;
			positiveFrame[1] = (byte) 0xff;

			negativeFrame[0] = (byte) 0xff;
			negativeFrame[1] = 1;
		}
		
		boolean bFind = true;
		switch (flag) {
			case 0x00:
				times = 9;
			    break;
			case 0x01:
				times = 7;
			    break;
			case 0x03:
				times = 5;
			    break;
			case 0x02:
				times = 6;
			    break;

			case 0x07:
				times = 7;
				int startSize = startFrame.length;
				int positiveSize = positiveFrame.length * times;
				int negativeSize = negativeFrame.length * times;
				playBuffer = new byte[startSize + positiveSize + negativeSize];
				int writePos = 0;
				for (int i = 0; i < times; i++) {
					System.arraycopy(positiveFrame, 0, playBuffer, writePos, positiveFrame.length);
					writePos += positiveFrame.length;
				}
				System.arraycopy(startFrame, 0, playBuffer, writePos, startFrame.length);
				writePos += startFrame.length;
				for (int i = 0; i < times; i++) {
					System.arraycopy(negativeFrame, 0, playBuffer, writePos, negativeFrame.length);
					writePos += negativeFrame.length;
				}
				times = 10;
				int pos = 0;
				byte[] _realBufferWithPeriods = new byte[playBuffer.length * times];
				for (int i = 0; i < times; i++) {
					 System.arraycopy(playBuffer, 0, _realBufferWithPeriods, pos, playBuffer.length);
					 pos += playBuffer.length;
				}
				playBuffer = _realBufferWithPeriods;
				bFind = false;
			    break;
			case (byte) 0x0f:
				times = 11;
			    break;
			default:
				bFind = false;
		    	break;
		}
		if(bFind){
			// Example flag 0x00: 4 + 2*9 + 2*9 = 40 bytes, and 400 bytes after the 10 repeats.
			int startSize = startFrame.length * 2;
			int positiveSize = positiveFrame.length * times;
			int negativeSize = negativeFrame.length * times;
			playBuffer = new byte[startSize + positiveSize + negativeSize];
	        System.arraycopy(startFrame, 0, playBuffer,0, startFrame.length);
			int writePos = startFrame.length;
			for (int i = 0; i < times; i++) {
				System.arraycopy(positiveFrame, 0, playBuffer, writePos, positiveFrame.length);
				writePos += positiveFrame.length;
			}
			
	        System.arraycopy(startFrame, 0, playBuffer, writePos, startFrame.length);
			writePos += startFrame.length;
			for (int i = 0; i < times; i++) {
		        System.arraycopy(negativeFrame, 0, playBuffer, writePos, negativeFrame.length);
				writePos += negativeFrame.length;
			}
			times = 10;
			int pos = 0;
			byte[] _realBufferWithPeriods = new byte[playBuffer.length * times];
			for (int i = 0; i < times; i++) {
				 System.arraycopy(playBuffer, 0, _realBufferWithPeriods, pos, playBuffer.length);
				 pos += playBuffer.length;
			}
			playBuffer = _realBufferWithPeriods;
		}
		return playBuffer;
	}
	/**
	 * Same layout as the 48 kHz table with shorter runs: times 4, 3, 2 for symbols 0, 1, 3, 6 for
	 * 0x07 and 5 for 0x0f. Symbol 2 uses times 3 without the leading start frame and returns
	 * early. An unknown flag returns null.
	 */
	private byte[] getWaveBufferDataByFlag24K(byte flag) {
		byte[] playBuffer = null;
		int times;

		byte[] startFrame = { (byte) 0x80, (byte) 0x80 };
		byte[] positiveFrame = { (byte) 0xff, 1 };
		byte[] negativeFrame = { 1, (byte) 0xff };
		// 方向问题
		if(1 == myCfgParams.getDirectionOutputWave()){
			positiveFrame[0] = 1;
			positiveFrame[1] = (byte) 0xff;

			negativeFrame[0] = (byte) 0xff;
			negativeFrame[1] = 1;
		}
		
		switch (flag) {
			case 0x00:
				times = 4;
			    break;
			case 0x01:
				times = 3;
			    break;
			case 0x03:
				times = 2;
			    break;
			case 0x02:
				times = 3;
				int startSize = startFrame.length;
				int positiveSize = positiveFrame.length * times;
				int negativeSize = negativeFrame.length * times;
				playBuffer = new byte[startSize + positiveSize + negativeSize];
				int writePos = 0;
				for (int i = 0; i < times; i++) {
					System.arraycopy(positiveFrame, 0, playBuffer, writePos, positiveFrame.length);
					writePos += positiveFrame.length;
				}
				System.arraycopy(startFrame, 0, playBuffer, writePos, startFrame.length);
				writePos += startFrame.length;
				for (int i = 0; i < times; i++) {
					System.arraycopy(negativeFrame, 0, playBuffer, writePos, negativeFrame.length);
					writePos += negativeFrame.length;
				}
				times = 10;
				int pos = 0;
				byte[] _realBufferWithPeriods = new byte[playBuffer.length * times];
				for (int i = 0; i < times; i++) {
					 System.arraycopy(playBuffer, 0, _realBufferWithPeriods, pos, playBuffer.length);
					 pos += playBuffer.length;
				}
				playBuffer = _realBufferWithPeriods;
			    return playBuffer;
			case 0x07:
				times = 6;
			    break;
			case (byte) 0x0f:
				times = 5;
			    break;
			default:
				return null;
		}
		int startSize = startFrame.length * 2;
		int positiveSize = positiveFrame.length * times;
		int negativeSize = negativeFrame.length * times;
		playBuffer = new byte[startSize + positiveSize + negativeSize];
        System.arraycopy(startFrame, 0, playBuffer,0, startFrame.length);
		int writePos = startFrame.length;
		for (int i = 0; i < times; i++) {
			System.arraycopy(positiveFrame, 0, playBuffer, writePos, positiveFrame.length);
			writePos += positiveFrame.length;
		}
		
        System.arraycopy(startFrame, 0, playBuffer, writePos, startFrame.length);
		writePos += startFrame.length;
		for (int i = 0; i < times; i++) {
	        System.arraycopy(negativeFrame, 0, playBuffer, writePos, negativeFrame.length);
			writePos += negativeFrame.length;
		}
		times = 10;
		int pos = 0;
		byte[] _realBufferWithPeriods = new byte[playBuffer.length * times];
		for (int i = 0; i < times; i++) {
			 System.arraycopy(playBuffer, 0, _realBufferWithPeriods, pos, playBuffer.length);
			 pos += playBuffer.length;
		}
		playBuffer = _realBufferWithPeriods;
		return playBuffer;
	}

	/**
	 * Worker thread: it marks playback as running, then plays its command through
	 * CreateCommunicateWave until it is cancelled.
	 */
	private class EricStartCommunicateWithUniMagII extends Thread {
		String strCMD = null;
		boolean _bLoop = false;
		private EricStartCommunicateWithUniMagII(String _strCmd, boolean bLoop) {
			this.strCMD = _strCmd;
			this._bLoop = bLoop;
		}
		public void run() {
			mCommThreadLock.lock();
			try {
				ThreadStateOfXComm.bRunning = true;
			} finally {
				mCommThreadLock.unlock();
			}
			
			CreateCommunicateWave(strCMD, _bLoop);
		}
	}
	/**
	 * The running flag is a static field, so one flag serves every helper instance; access it only
	 * under mCommThreadLock.
	 */
	private static class ThreadStateOfXComm{
		public static boolean bRunning = false;
	}
}
