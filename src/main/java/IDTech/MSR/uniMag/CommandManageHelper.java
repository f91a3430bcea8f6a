/*
 * Produces the audio that powers the reader and carries commands to it. powerupWith2_4KHz and
 * powerupWith2KHz start a ThreadToPowerup that loops a square-wave frame from createPowerupFrame
 * at full volume until the static bRunning flag is cleared. cancelPowerup clears that flag and
 * waits on mPlaybackThreadLock, which the thread holds for its whole playback. sendCommandByString
 * wraps a hex command with "KK" padding, the preamble and an LRC, then hands it to
 * CommandManageXCommHelper. setConfigParams must be called before either path, since both read
 * myCfgParams.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageHelper {
	
	private Lock mPlaybackThreadLock = new ReentrantLock();
	
	private StructConfigParameters myCfgParams = null;
	private CommandManageXCommHelper _myCmdXCommHelper = null;
	private uniMagReaderHelper myUniMagReader = null;
	
	private final int _nPowerupAfterCMD = 6000;
	/**
	 * Divisor that turns a powerup length into a count of "KK" pairs: a length of 200 gives 10
	 * pairs.
	 */
	private final int iFactor = 20;
	private final String str_preamble = "FF00FF00FF00";


	private static class PowerupFreq {
		public static int PowerupWith2_4K = 1;
		public static int PowerupWith2K = 2;
	}

	public CommandManageHelper(Context ctx) {
		if (_myCmdXCommHelper == null)
			_myCmdXCommHelper = new CommandManageXCommHelper();
	}

	public void setReaderHelper(uniMagReaderHelper _readerHelper) {
		myUniMagReader = _readerHelper;
	}


	// +++++++++++++++++++ ThreadToPowerup (BEGIN) ++++++++++++++++++++
	private static class ThreadStateOfPowerup {
		/**
		 * Static, so it is one flag shared by all instances and threads; each powerup method sets
		 * it only after cancelPowerup has stopped the previous tone.
		 */
		public static boolean bRunning = false;
	}

	private class ThreadToPowerup extends Thread {
		//Command Manage play audio with stereo
		private int channel_num = AudioFormat.CHANNEL_OUT_STEREO;

		private int mWaveFreq = 0;
		
		public ThreadToPowerup (int waveFrq) {
			mWaveFreq = waveFrq;
		}
		
		/**
		 * Holds mPlaybackThreadLock from start to release, so cancelPowerup can wait for the track
		 * to stop. A configured 24000 Hz is replaced by 44100 unless getInfoManufacture equals the
		 * string it is compared with. The loop ends only when bRunning is false; interrupts are
		 * ignored.
		 */
		public void run() {
			mPlaybackThreadLock.lock();
			try {
			//Get the frequence
			int frequencyOutput = myCfgParams.getFrequenceOutput();
			
			// The frequencyOutput is an invalid setting
			if (myUniMagReader.getInfoManufacture().compareTo("asus") != 0 && frequencyOutput == 24000)
				frequencyOutput = 44100;
			byte[] realBuffer = createPowerupFrame(frequencyOutput, mWaveFreq);
			
			int stream_type = AudioManager.STREAM_MUSIC;

			// In 8-bit stereo each sample frame is two bytes, so realBuffer.length / 2 passed to
			// setLoopPoints is the frame count. The loop therefore covers the whole buffer and
			// repeats without end (-1).
			AudioTrack audioTrack = new AudioTrack(stream_type, frequencyOutput, channel_num, AudioFormat.ENCODING_PCM_8BIT, realBuffer.length, AudioTrack.MODE_STATIC);

			//Set Loop
			audioTrack.setLoopPoints(0, realBuffer.length / 2, -1);
			audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
			audioTrack.write(realBuffer, 0, realBuffer.length);

			//Play
			audioTrack.play();
			while (ThreadStateOfPowerup.bRunning) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			audioTrack.stop();
			audioTrack.release();
			} finally {
				mPlaybackThreadLock.unlock();
			}
		}
	}

	// +++++++++++++++++++ ThreadToPowerup (END) ++++++++++++++++++++
	
	/**
	 * The powerup frame that ThreadToPowerup loops on an 8-bit stereo track at frequencyOutput.
	 * waveFreq is one of PowerupFreq.
	 */
	public byte[] createPowerupFrame(int frequencyOutput, int waveFreq) {
		//Waveform
		byte[] startFrame = { (byte) 0x80, (byte) 0x80 };
		byte[] positiveFrame = { (byte) 0xFF, (byte) 0x01 };
		byte[] negativeFrame = { (byte) 0x01, (byte) 0xFF };

		// Get the frequence led frames
		int frames = getPowerupFrames(frequencyOutput, waveFreq);

		
		byte[] realBuffer;

		
		// The buffer is 2 + 4 * frames bytes at 12000 Hz and 4 + 4 * frames otherwise. For
		// example, 44100 Hz at 2.4K gives 8 frames and 36 bytes: 80 80, eight FF 01 pairs, 80 80,
		// eight 01 FF pairs. At 12000 Hz the leading 80 80 is left out.
		if (frequencyOutput == 12000) {
			realBuffer = new byte[startFrame.length + positiveFrame.length * frames + negativeFrame.length * frames];
		}else{
			realBuffer = new byte[startFrame.length * 2 + positiveFrame.length * frames + negativeFrame.length * frames];
		}
		
		int currPos = 0;

		// no leading start frame at 12000Hz
		if (frequencyOutput != 12000) {
			for (int i = 0; i < startFrame.length; i++) {
				realBuffer[i] = startFrame[i];
			}
			
			currPos = startFrame.length;
		}
		
		// Each FF 01 pair drives the two channels to opposite extremes, each 01 FF pair swaps
		// them, and the middle 80 80 sits at the 8-bit midpoint between the halves.
		for (int i = 0; i < frames; i++) {
			for (int j = 0; j < positiveFrame.length; j++) {
				realBuffer[currPos] = positiveFrame[j];
				currPos++;
			}
		}

		for (int i = 0; i < startFrame.length; i++) {
			realBuffer[currPos] = startFrame[i];
			currPos++;
		}

		for (int i = 0; i < frames; i++) {
			for (int j = 0; j < negativeFrame.length; j++) {
				realBuffer[currPos] = negativeFrame[j];
				currPos++;
			}
		}
		return realBuffer;
	}

	/**
	 * Stops any running tone first, because the flag and lock are shared. The flag is set before
	 * start so the new thread's loop does not exit at once.
	 */
	public void powerupWith2_4KHz() {
		cancelPowerup();
		ThreadStateOfPowerup.bRunning = true;
		try {
			Thread myThread = new ThreadToPowerup(PowerupFreq.PowerupWith2_4K);
			myThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void powerupWith2KHz() {
		cancelPowerup();
		ThreadStateOfPowerup.bRunning = true;
		try {
			Thread myThread = new ThreadToPowerup(PowerupFreq.PowerupWith2K);
			myThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the flag and gives the playback loop 300 ms to see it; this step is skipped when no
	 * tone is running.
	 */
	public void cancelPowerup() {
		try {
			if (true == ThreadStateOfPowerup.bRunning) {
				ThreadStateOfPowerup.bRunning = false;
				Thread.sleep(300);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// wait until the playback thread has released the lock
		mPlaybackThreadLock.lock();
		mPlaybackThreadLock.unlock();
		System.gc();
	}

	public void sendCommandByString(String strCmdToSend) {
		String strTransmit = strCmdToSend;
		// commandID 2 gets a lead of 200, the configured baud rate and a trail of 50000; any other
		// command gets the configured lead and a trail of 6000.
		if (2 == StateMachine.commandID) {
			strTransmit = packageCommandSetBaudRate(200, strTransmit,
					Integer.toString(myCfgParams.getBaudRate()), 50000);
		} else {
			strTransmit = packageCommand(myCfgParams.getPowerupLastBeforeCMD(),
					strTransmit, 6000);
		}
		_myCmdXCommHelper.beginSendCommand(strTransmit, false);
	}
	
	public void cancelSendCommand() {
		_myCmdXCommHelper.stopSendCommand();
	}

	public void setConfigParams(StructConfigParameters strCfgParams) {
		myCfgParams = strCfgParams;
		if (null != _myCmdXCommHelper)
			_myCmdXCommHelper.setConfigParams(strCfgParams);
	}

	// ****************************************************************************
	// Private Methods (BEGIN)
	// ****************************************************************************

	private int getPowerupFrames(int nFrqIn, int nFrqOut) {
		// Unlisted sample rates and an unknown waveFreq fall back to 9. At 44100 Hz, 8 frames make
		// a cycle of 18 sample frames, about 2450 Hz, while 10 frames make 22, about 2005 Hz.
		int iData = 9;

		if (nFrqOut == PowerupFreq.PowerupWith2_4K) {
			switch (nFrqIn) {
			case 8000 : iData = 1; break;
			case 11025 : iData = 2; break;
			case 12000 : iData = 2; break;
			case 16000 : iData = 3; break;
			case 22050 : iData = 4; break;
			case 24000 : iData = 4; break;
			case 32000 : iData = 7; break;
			case 41000 : iData = 8; break;
			case 44100 : iData = 8; break;
			case 48000 : iData = 9; break;
			default : break;
			}
		} else if (nFrqOut == PowerupFreq.PowerupWith2K) {
			switch (nFrqIn) {
			case 8000 : iData = 1; break;
			case 11025 : iData = 2; break;
			case 12000 : iData = 3; break;
			case 16000 : iData = 3; break;
			case 22050 : iData = 4; break;
			case 24000 : iData = 5; break;
			case 32000 : iData = 7; break;
			case 41000 : iData = 9; break;
			case 44100 : iData = 10; break;
			case 48000 : iData = 11; break;
			default : break;
			}
		}

		return iData;
	}

	// frame the command with powerup padding, preamble and LRC
	public String packageCommand(int powerupLastPreCmd, String strCmd,
			int powerupLastFlwCmd) {
		String strCmdTemp = strCmd;
		String strBeforeCmd = "";
		String strAfterCmd = "";
		int LoopOne = 0;
		// Returns null when the lead is under iFactor (20), since the loop count is then 0. With a
		// lead of 200 and a trail of 6000, the result is 10 "KK" pairs, the preamble, the command,
		// the LRC over the command only, then 300 pairs.
		LoopOne = powerupLastPreCmd / iFactor;
		if (LoopOne > 0) {
			for (int i = 0; i < LoopOne; i++)
				strBeforeCmd += "KK";

			LoopOne = powerupLastFlwCmd / iFactor;
			for (int i = 0; i < LoopOne; i++)
				strAfterCmd += "KK";

			String strLRC = getLRC(strCmdTemp);
			strCmdTemp = strBeforeCmd + str_preamble + strCmdTemp + strLRC
					+ strAfterCmd;

			return strCmdTemp;
		}
		return null;
	}	
	
	// frame the set-baud-rate command with powerup padding, preamble, baud byte, ETX and LRC
	public String packageCommandSetBaudRate(int powerupLastPreCmd, String strCmd,
			String strBaudRate, int powerupLastFlwCmd) {

		String strCmdTemp = strCmd;
		String strBeforeCmd = "";
		String strAfterCmd = "";
		int LoopOne = 0;
		LoopOne = powerupLastPreCmd / iFactor;
		if (LoopOne > 0) {
			for (int i = 0; i < LoopOne; i++)
				strBeforeCmd += "KK";

			LoopOne = powerupLastFlwCmd / iFactor;
			for (int i = 0; i < LoopOne; i++)
				strAfterCmd += "KK";

			// The baud byte and ETX are appended before the LRC is taken, so the LRC covers them;
			// a trail of 50000 gives 2500 "KK" pairs.
			strCmdTemp = strCmdTemp + getBaudRateHex(strBaudRate);
			strCmdTemp += "03"; // cmd tail [ETX]
			String strLRC = getLRC(strCmdTemp);
			strCmdTemp = strBeforeCmd +
					str_preamble
					+ strCmdTemp
					+ strLRC
					+ strAfterCmd;

			return strCmdTemp;
		}

		return null;
	}

	/**
	 * XOR of all bytes; strData must not be empty. The result is always two hex digits, with a
	 * leading zero for a value below 0x10.
	 */
	public String getLRC(String strData) {
		// getByteArray sizes the array to the character count but fills only the first half, so
		// the rest stays zero and leaves the XOR unchanged. For "0203", the bytes 02 and 03 give
		// "01".
		byte[] bytes = getByteArray(strData);
		byte lrc = bytes[0];
		for (int i = 1; i < bytes.length; i++)
			lrc ^= bytes[i];
		return String.format("%02x", lrc & 0xff);
	}	
	
	private String getBaudRateHex(String strBaudRate) {
		byte baudCommandByte;

		// Any unlisted baud string gets the 9600 byte (0x05). The shuttle channel is then ORed in,
		// so a channel of 0x10 with 9600 would give "15".
		if (strBaudRate.compareTo("38400") == 0)
			baudCommandByte = 0x00;
		else if (strBaudRate.compareTo("19200") == 0)
			baudCommandByte = 0x06;
		else if (strBaudRate.compareTo("9600") == 0)
			baudCommandByte = 0x05;
		else if (strBaudRate.compareTo("4800") == 0)
			baudCommandByte = 0x04;
		else if (strBaudRate.compareTo("2400") == 0)
			baudCommandByte = 0x03;
		else
			baudCommandByte = 0x05;

		baudCommandByte |= myCfgParams.getShuttleChannel();
		return String.format("%02x", baudCommandByte);
	}

	private byte[] getByteArray(String hexString) {
		if (hexString == null)
			throw new IllegalArgumentException(
					"this hexString must not be empty");

		// An odd trailing character is ignored. Character.digit returns -1 for a non-hex
		// character, and & 0x0f turns that into 0xf.
		hexString = hexString.toLowerCase();
		final byte[] byteArray = new byte[hexString.length()];
		for (int i = 0; i < byteArray.length / 2; i++) {
			byte dataH = (byte) (Character.digit(hexString.charAt(i * 2), 16) & 0x0f);
			byte dataL = (byte) (Character
					.digit(hexString.charAt(i * 2 + 1), 16) & 0x0f);
			byteArray[i] = (byte) ((dataH << 4) & 0xf0 | dataL & 0x0f);
		}
		return byteArray;
	}

	// ***************************************************************************
	// Private Methods (END)
	// ***************************************************************************
}
