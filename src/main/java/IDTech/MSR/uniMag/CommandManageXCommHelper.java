/*
 * Plays a command to the reader as audio: the command text becomes an 8-bit stereo PCM wave that
 * an AudioTrack plays on a worker thread. beginSendCommand stops any earlier worker, waits for it
 * to end, then starts a new one. The worker raises the shared running flag and calls
 * CreateCommunicateWave, which builds the buffer through createWaveData, toByteArray and the
 * per-rate symbol builders, plays it and checks the flag every 10 ms. stopSendCommand clears the
 * flag under the lock and interrupts the worker, which then stops and releases the track.
 * setConfigParams must be called first, because the output rate and wave polarity are read from
 * it.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageXCommHelper {
	/**
	 * Guards every read and write of ThreadStateOfXComm.bRunning, both from the calling thread and
	 * from the worker.
	 */
	private Lock mCommThreadLock = new ReentrantLock();
	/**
	 * The current worker; it is replaced only after the previous one is no longer alive.
	 */
	private Thread _mThreadPlay = null;
	private StructConfigParameters myCfgParams = null;

	public void setConfigParams(StructConfigParameters strCfgParams) {
		myCfgParams = strCfgParams;
	}

	public void beginSendCommand(String strCmd, boolean bLooop) {
		// Clears the flag and interrupts the old worker first, so the wait below ends and only one
		// worker of this helper plays at a time.
		stopSendCommand();

		if (_mThreadPlay != null) {
			// waiting for thread end
			while (_mThreadPlay.isAlive()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			_mThreadPlay = null;
			_mThreadPlay = new EricStartCommunicateWithUniMagII(strCmd, bLooop);
		} else {
			_mThreadPlay = new EricStartCommunicateWithUniMagII(strCmd, bLooop);
		}
		// The new worker raises the running flag itself when it starts, so no flag is set here.
		_mThreadPlay.start();

	}

	/**
	 * With no worker, only the flag is cleared. The interrupt wakes the worker from its 10 ms
	 * sleep at once instead of waiting for its next check.
	 */
	public void stopSendCommand() {
		mCommThreadLock.lock();
		ThreadStateOfXComm.bRunning = false;
		mCommThreadLock.unlock();
		if (_mThreadPlay != null) {
			_mThreadPlay.interrupt();
		}
	}

	/**
	 * Plays the wave of strData, then blocks until the running flag is cleared or the thread is
	 * interrupted. setConfigParams must have been called first.
	 */
	private void CreateCommunicateWave(String strData, boolean _bLoop) {
		int channel_num = AudioFormat.CHANNEL_OUT_STEREO;
		int frequencyOutput = myCfgParams.getFrequenceOutput();

		byte[] realBuffer = createWaveData(strData);
		if (realBuffer != null) {
			// MODE_STATIC with a buffer the size of the whole wave: the data is written once, in
			// full, before play.
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequencyOutput, channel_num, AudioFormat.ENCODING_PCM_8BIT, realBuffer.length, AudioTrack.MODE_STATIC);
			try {
				if (_bLoop) {
					// Loop points count frames, and one 8-bit stereo frame is two bytes, so the
					// last frame index is length/2 - 1. A loop count of -1 repeats until stopped.
					// Example: a 400-byte wave loops over frames 0 to 199.
					audioTrack.setLoopPoints(0, realBuffer.length / 2 - 1, -1);
				}
				audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
				audioTrack.write(realBuffer, 0, realBuffer.length);
				audioTrack.play();

				// Even a one-shot wave keeps the worker here until the flag is cleared or an
				// interrupt arrives, so the track is stopped and released only after
				// stopSendCommand.
				mCommThreadLock.lock(); // get lock
				boolean bwait = ThreadStateOfXComm.bRunning;
				mCommThreadLock.unlock(); // release lock
				while (bwait) {
					try {
						Thread.sleep(10);
						mCommThreadLock.lock(); // get lock
						bwait = ThreadStateOfXComm.bRunning;
						mCommThreadLock.unlock(); // release lock
					} catch (InterruptedException e) {
						bwait = false;
					}
				}

				audioTrack.stop();
			} finally {
				// Released in finally so the track is freed even if setup or playback throws.
				audioTrack.release();
			}
		}
	}

	/**
	 * Converts the command text to symbols and joins them into one 8-bit stereo buffer at the
	 * configured output rate and direction. An empty string, or one with no full pair, gives null.
	 */
	public byte[] createWaveData(String strData) {
		int frequencyOutput = myCfgParams.getFrequenceOutput();

		byte[] data = toByteArray(strData);
		List<byte[]> _listWaveData = new ArrayList<byte[]>();
		if (data != null) {
			// Characters are taken in pairs; an odd last character is dropped.
			for (int i = 0; i < data.length / 2; i++) {
				byte _data1 = data[i * 2];
				byte _data2 = data[i * 2 + 1];

				// Each hex digit is split into two 2-bit symbols, 0 to 3, and each symbol value
				// has its own wave shape.
				byte low1 = (byte) (_data1 & 0x03);
				byte high1 = (byte) ((_data1 >> 2) & 0x03);
				byte low2 = (byte) (_data2 & 0x03);
				byte high2 = (byte) ((_data2 >> 2) & 0x03);

				byte mainFlag1 = (byte) ((_data1 >> 4) & 0x0f);
				byte mainFlag2 = (byte) ((_data2 >> 4) & 0x0f);

				// Both characters are hex digits, so four symbols are emitted: second character
				// first, low bits before high bits. Example "1e": the first gives 0x01 (low 1,
				// high 0) and the second 0x0e (low 2, high 3), so the symbols are 2, 3, 1, 0.
				if (mainFlag2 == 0 && mainFlag1 == 0) {
					byte[] tmpLow1 = getWaveBufferDataByFlag(low1, frequencyOutput);
					byte[] tmpHig1 = getWaveBufferDataByFlag(high1, frequencyOutput);
					byte[] tmpLow2 = getWaveBufferDataByFlag(low2, frequencyOutput);
					byte[] tmpHig2 = getWaveBufferDataByFlag(high2, frequencyOutput);

					_listWaveData.add(tmpLow2);
					_listWaveData.add(tmpHig2);
					_listWaveData.add(tmpLow1);
					_listWaveData.add(tmpHig1);
				} else {
					// A pair with a special character becomes one flag, repeated four times to
					// fill the same four symbol slots. The OR gives 7 for 'p' paired with a hex
					// digit or 'p', and 15 whenever the pair holds any other non-hex character.
					mainFlag2 |= mainFlag1;
					byte[] tmp = getWaveBufferDataByFlag(mainFlag2, frequencyOutput);

					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
					_listWaveData.add(tmp);
				}
			}

			// Two passes: the first sums the piece lengths to size the buffer, the second copies
			// each piece at the running offset.
			int totaoLenEx = 0;
			int totaoLen = 0;
			if (_listWaveData.size() > 0) {
				for (int i = 0; i < _listWaveData.size(); i++) {
					totaoLen += _listWaveData.get(i).length;
				}

				byte[] realBuffer = new byte[totaoLen];
				for (int i = 0; i < _listWaveData.size(); i++) {
					System.arraycopy(_listWaveData.get(i), 0, realBuffer, totaoLenEx, _listWaveData.get(i).length);
					totaoLenEx += _listWaveData.get(i).length;
				}
				_listWaveData.clear();
				return realBuffer;
			}
		}
		return null;
	}

	/**
	 * Makes one byte per character, not one per two characters. The low nibble holds the digit
	 * value; the high nibble marks the kind: 0 for a hex digit, 7 for 'p' and 15 for anything
	 * else.
	 */
	private byte[] toByteArray(String hexString) {
		if (hexString == null)
			throw new java.lang.IllegalArgumentException("this hexString must not be empty");

		// Lower-casing lets 'A' to 'F' count as hex digits and 'P' act as the 'p' flag.
		hexString = hexString.toLowerCase();
		final byte[] byteArray = new byte[hexString.length()];
		int k = 0;
		for (int i = 0; i < byteArray.length; i++) {
			// Character.digit returns -1 for a non-hex character, and -1 masked by 0x0F is 0x0F.
			// With the flag ORed in, 'p' becomes 0x7F and other characters 0xFF, whose high
			// nibbles createWaveData reads back as 7 and 15.
			byte data = (byte) ((Character.digit(hexString.charAt(k), 16)) & 0x0F);
			byteArray[i] = data;
			if ((hexString.charAt(k) >= '0' && hexString.charAt(k) <= '9') || (hexString.charAt(k) >= 'a' && hexString.charAt(k) <= 'f')) {
			} else {
				// non-hex characters become special flags in the high nibble
				if (hexString.charAt(k) == 'p') {
					byteArray[i] |= 0x70;
				} else {
					byteArray[i] |= 0xf0;
				}
			}
			k++;
		}

		return byteArray;
	}

	/**
	 * Only 24000 picks the 24 kHz builder; 48000 and every other rate use the 48 kHz one.
	 */
	private byte[] getWaveBufferDataByFlag(byte flag, int freqOutput) {
		byte[] realBuffer = null;
		switch (freqOutput) {
		case 48000:
			realBuffer = getWaveBufferDataByFlag48K(flag);
			break;
		case 24000:
			realBuffer = getWaveBufferDataByFlag24K(flag);
			break;
		default:
			realBuffer = getWaveBufferDataByFlag48K(flag);
		}
		return realBuffer;
	}

	/**
	 * A symbol is one mid-level pair, then frames of one polarity, another mid-level pair, then
	 * frames of the opposite polarity, all repeated ten times. Example, flag 0 with 9 frames: 2 +
	 * 18 + 2 + 18 = 40 bytes per period, 400 bytes in all.
	 */
	private byte[] getWaveBufferDataByFlag48K(byte flag) {
		int periods = 10;
		byte[] headByte = new byte[2];
		// In 8-bit PCM, -128 is 0x80, the unsigned midpoint, so both channels sit at rest.
		headByte[0] = -128;
		headByte[1] = -128;

		byte[] posByte = new byte[2];
		// The left and right channels are driven in opposite directions: 0xFF and 0x01 in one
		// half, swapped in the other.
		posByte[0] = -1;
		posByte[1] = 1;

		byte[] negByte = new byte[2];
		negByte[0] = 1;
		negByte[1] = -1;

		// Direction 1 inverts the polarity of both halves.
		if (myCfgParams.getDirectionOutputWave() == 1) {
			posByte[0] = 1;
			posByte[1] = -1;

			negByte[0] = -1;
			negByte[1] = 1;
		}

		byte[] realBuffer = null;
		byte[] _realBufferWithPeriods = null;
		int i = 0;
		int copyBit = 0;
		int frames = 0;

		switch (flag) {
		case 0:
			frames = 9;
			break;
		case 1:
			frames = 7;
			break;
		case 2:
			frames = 6;
			break;
		case 3:
			frames = 5;
			break;
		// Flag 7 has no leading mid pair: 2 + 14 + 14 = 30 bytes per period, 300 in all, against
		// 320 for flag 1, which has the same frame count.
		case 7:
			// no leading head for this flag
			frames = 7;
			realBuffer = new byte[headByte.length + posByte.length * frames + negByte.length * frames];
			// high
			for (i = 0; i < frames; i++) {
				System.arraycopy(posByte, 0, realBuffer, copyBit, posByte.length);
				copyBit += posByte.length;
			}
			// middle
			System.arraycopy(headByte, 0, realBuffer, copyBit, headByte.length);
			copyBit += headByte.length;
			// low
			for (i = 0; i < frames; i++) {
				System.arraycopy(negByte, 0, realBuffer, copyBit, negByte.length);
				copyBit += negByte.length;
			}

			// copy all
			copyBit = 0;
			_realBufferWithPeriods = new byte[realBuffer.length * periods];
			for (i = 0; i < periods; i++) {
				System.arraycopy(realBuffer, 0, _realBufferWithPeriods, copyBit, realBuffer.length);
				copyBit += realBuffer.length;
			}
			return _realBufferWithPeriods;
		case 15:
			frames = 11;
			break;
		// Flags outside the table give null.
		default:
			return null;
		}

		realBuffer = new byte[headByte.length * 2 + posByte.length * frames + negByte.length * frames];
		// leading head
		System.arraycopy(headByte, 0, realBuffer, 0, headByte.length);
		copyBit = headByte.length;
		// high
		for (i = 0; i < frames; i++) {
			System.arraycopy(posByte, 0, realBuffer, copyBit, posByte.length);
			copyBit += posByte.length;
		}
		// middle
		System.arraycopy(headByte, 0, realBuffer, copyBit, headByte.length);
		copyBit += headByte.length;
		// low
		for (i = 0; i < frames; i++) {
			System.arraycopy(negByte, 0, realBuffer, copyBit, negByte.length);
			copyBit += negByte.length;
		}

		// copy all
		copyBit = 0;
		_realBufferWithPeriods = new byte[realBuffer.length * periods];
		for (i = 0; i < periods; i++) {
			System.arraycopy(realBuffer, 0, _realBufferWithPeriods, copyBit, realBuffer.length);
			copyBit += realBuffer.length;
		}

		return _realBufferWithPeriods;
	}

	/**
	 * Same layout as the 48 kHz builder with fewer frames, so symbols keep their length in time.
	 * Example, flag 0: 4 + 8 + 8 = 20 bytes, 200 in all, which is 100 frames at 24 kHz, as long as
	 * the 200 frames at 48 kHz.
	 */
	private byte[] getWaveBufferDataByFlag24K(byte flag) {
		int periods = 10;
		byte[] headByte = new byte[2];
		headByte[0] = -128;
		headByte[1] = -128;

		byte[] posByte = new byte[2];
		posByte[0] = -1;
		posByte[1] = 1;

		byte[] negByte = new byte[2];
		negByte[0] = 1;
		negByte[1] = -1;

		if (myCfgParams.getDirectionOutputWave() == 1) {
			posByte[0] = 1;
			posByte[1] = -1;

			negByte[0] = -1;
			negByte[1] = 1;
		}

		byte[] realBuffer = null;
		byte[] _realBufferWithPeriods = null;
		int i = 0;
		int copyBit = 0;
		int copyBit2 = 0;
		int frames = 0;

		switch (flag) {
		case 0:
			frames = 4;
			break;
		case 1:
			frames = 3;
			break;
		// Here flag 2, not flag 7, is the symbol without a leading mid pair: 2 + 6 + 6 = 14 bytes
		// per period, 140 in all.
		case 2:
			// no leading head for this flag
			frames = 3;
			realBuffer = new byte[headByte.length + posByte.length * frames + negByte.length * frames];
			// high
			for (i = 0; i < frames; i++) {
				System.arraycopy(posByte, 0, realBuffer, copyBit, posByte.length);
				copyBit += posByte.length;
			}
			// middle
			System.arraycopy(headByte, 0, realBuffer, copyBit, headByte.length);
			copyBit += headByte.length;
			// low
			for (i = 0; i < frames; i++) {
				System.arraycopy(negByte, 0, realBuffer, copyBit, negByte.length);
				copyBit += negByte.length;
			}
			// copy all
			copyBit2 = 0;
			_realBufferWithPeriods = new byte[realBuffer.length * periods];
			for (i = 0; i < periods; i++) {
				System.arraycopy(realBuffer, 0, _realBufferWithPeriods, copyBit2, realBuffer.length);
				copyBit2 += realBuffer.length;
			}
			return _realBufferWithPeriods;
		case 3:
			frames = 2;
			break;
		case 7:
			frames = 6;
			break;
		case 15:
			frames = 5;
			break;
		default:
			return null;
		}

		realBuffer = new byte[headByte.length * 2 + posByte.length * frames + negByte.length * frames];
		// leading head
		System.arraycopy(headByte, 0, realBuffer, 0, headByte.length);
		copyBit = headByte.length;
		// high
		for (i = 0; i < frames; i++) {
			System.arraycopy(posByte, 0, realBuffer, copyBit, posByte.length);
			copyBit += posByte.length;
		}
		// middle
		System.arraycopy(headByte, 0, realBuffer, copyBit, headByte.length);
		copyBit += headByte.length;
		// low
		for (i = 0; i < frames; i++) {
			System.arraycopy(negByte, 0, realBuffer, copyBit, negByte.length);
			copyBit += negByte.length;
		}
		// copy all
		copyBit2 = 0;
		_realBufferWithPeriods = new byte[realBuffer.length * periods];
		for (i = 0; i < periods; i++) {
			System.arraycopy(realBuffer, 0, _realBufferWithPeriods, copyBit2, realBuffer.length);
			copyBit2 += realBuffer.length;
		}

		return _realBufferWithPeriods;
	}

	/**
	 * The flag is static, so every helper instance and worker shares it, while the lock belongs to
	 * each instance.
	 */
	private static class ThreadStateOfXComm {
		public static boolean bRunning = false;
	}

	private class EricStartCommunicateWithUniMagII extends Thread {
		String strCMD = null;
		boolean _bLoop = false;

		private EricStartCommunicateWithUniMagII(String _strCmd, boolean bLoop) {
			strCMD = _strCmd;
			_bLoop = bLoop;
		}

		@Override
		public void run() {
			// set ready
			mCommThreadLock.lock(); // get lock
			// Raised before the wave is built, so the wait loop in CreateCommunicateWave finds it
			// set.
			ThreadStateOfXComm.bRunning = true;
			mCommThreadLock.unlock(); // release lock

			// call wave factory
			CreateCommunicateWave(strCMD, _bLoop);
		}
	}
}
