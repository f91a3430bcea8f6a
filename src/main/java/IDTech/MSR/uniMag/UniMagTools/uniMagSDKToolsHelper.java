/*
 * Runs a firmware update for a reader device: it loads a binary image, splits it into 256-byte
 * blocks with CRC-CCITT checksums, and hands framed commands to a CommandManage instance.
 * Configuration comes from a reader helper found by reflection in setUniMagReader. That
 * configuration is pushed into both CommandManage and a wavParser, which sends its messages back
 * to this object. Replies go to DataManage through ProcessCommandReturn, and timeouts arrive in
 * msgCommandTimeout, which reports an error code to the uniMagReaderToolsMsg callback. The send
 * methods lock a shared Lock that must first be supplied through setCommandSyncSignal, and block
 * sending needs an image that has loaded successfully.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.Common;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderHelper;
import IDTech.MSR.uniMag.uniMagReaderToolProxy;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.locks.Lock;

public class uniMagSDKToolsHelper implements uniMagReaderToolProxy, wavParserMsgReceiver {
	
	/**
	 * Command ID whose timeout gets reported; 5 is the value every send method resets it to, and
	 * setCommandFailedResult overrides it.
	 */
	int commandIDWithFailedResult = 5; 
	int commandFailureCode = 0;
	
	private int NONE_INITIAL = -1;
	
	//calculate value
	private int NumberOfBlock = 53;
	private byte[][] FirmwareData = null;
	private int nCount = 0;
	private short BlockLength = 256;	
	private boolean bConfigParams = false;
	/**
	 * CRC over the whole padded image, recomputed by PadingFirmwareData and returned by
	 * getCRCFromBinFile.
	 */
	private int   CRC_Total = -1;
	private int	P_CCITT = 0x1021;
	/**
	 * Lookup table filled lazily by init_crcccitt_tab on the first update_crc_ccitt call.
	 */
	private int[] crc_tabccitt = new int[256];
	private boolean crc_tabccitt_init = false;
	private boolean bReadBinFileState = false;
	private int nChallengeResult = 0;
	
	private StructConfigParameters myConf = null;
	private uniMagReaderHelper myUniMagReaderHelper = null;
	private uniMagReaderToolsMsg _cbMagReaderMsg = null;
	private CommandManage _mCmdManage = null;
	private DataManage mDataManage = null;
	private wavParser myWavParser = null;
	private Lock mCommandLock = null;
		
	/**
	 * Wires the parser to report back to this object, and gives DataManage and CommandManage the
	 * callback so results reach the caller directly.
	 */
	public uniMagSDKToolsHelper(uniMagReaderToolsMsg _callback, Context ctx){
		_cbMagReaderMsg = _callback;
		myWavParser = new wavParser();
		myWavParser.setSaveLogEnable(false);
		myWavParser.setMsgReceiver(this);
		mDataManage = new DataManage(this, _callback);
		_mCmdManage = new CommandManage(_callback, ctx);
		_mCmdManage.setWaveParser(myWavParser);
		_mCmdManage.setReaderHelper(this);
	}
	
	/**
	 * The flag is cleared first, so a failed load also disables getChallenge and updateFirmware
	 * until a good file is loaded.
	 */
	public boolean setFirmwareBINFile(String strFilePathName){
		bReadBinFileState = false;
		if (this.readBinFile(strFilePathName)) {
			bReadBinFileState = true;
		}
		return bReadBinFileState;
	}
	
	/**
	 * Returns false without a callback until setCfgParas has received non-null parameters. If no
	 * image is loaded, it reports 203 and returns false. Otherwise it switches the screen off,
	 * waits 200 ms and starts the set-baud-rate command.
	 */
	public boolean getChallenge(){
		boolean rtState = false;
		if (!bConfigParams) {
			return rtState;
		}		
		if(!bReadBinFileState){
			// no firmware file loaded
			_cbMagReaderMsg.onReceiveMsgChallengeResult(203,null);
			return rtState;
		}
		myUniMagReaderHelper.screenOff();		
        try {
        	System.gc();
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		_mCmdManage.sendCommandSetBaudRate(true);
		rtState = true;
		return rtState;
	}
	
	public void setChallengeResult(int _nChallengeResult){
		nChallengeResult = _nChallengeResult;
	}

	/**
	 * Any pending power-up and command are cancelled first so the new command is not queued behind
	 * them.
	 */
	public void sendCommandGetVersoin() {
		this._mCmdManage.cancelPowerupUnimag(false);
		this._mCmdManage.cancelSendCommand();
		this._mCmdManage.sendCommandGetVersion(true);
	}
	
	public void sendCommandGetChallenge() {
		this._mCmdManage.cancelPowerupUnimag(false);
		this._mCmdManage.cancelSendCommand();
		this._mCmdManage.sendCommandGetChallenge(true);
	}
	
	public void ReceiveCommandReturn() {
		this._mCmdManage.cancelPowerupUnimag(false);
		this._mCmdManage.cancelSendCommand();
		this.myUniMagReaderHelper.ReceiveCommandReturn();
	}
		
	/*****************************UpdateFirmwre REQUEST method********************************************/
	public boolean updateFirmware(byte[] challenge) {
		boolean RetVal = false;

		if (!this.bConfigParams) {
			return RetVal;
		}
		if(!bReadBinFileState){
			_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(306);
			return RetVal;
		}
	
		if (nChallengeResult == 201) { // success
			if (challenge == null) {
				_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(308);
				return RetVal;
			} else if (challenge.length != 8) {
				_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(308);
				return RetVal;
			}
		} else if (nChallengeResult == 205) { // empty challenge
			challenge = null;
			challenge = challenge;
		} else { // no challenge
			_cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(307);
			return RetVal;
		}

		myUniMagReaderHelper.screenOff();

		RetVal = true;
		this.sendCommandEnterBootloadMode(challenge);

		return RetVal;
	}

	/**
	 * The lock is held while the failure ID is reset and the command is queued, so a timeout
	 * cannot interleave with that state change.
	 */
	public void sendCommandEnterBootloadMode(byte[] challenge) {
		this.mCommandLock.lock();
		this.commandIDWithFailedResult = 5;
		this._mCmdManage.sendCommandEnterBootloadMode(Common.getHexStringFromBytes(challenge), true);
		this.mCommandLock.unlock();
	}
	
	/**
	 * Restarts at block 0; later blocks are sent through sendCommandDownloadNextBINBlock.
	 */
	public void sendBlocks(){
		nCount = 0;
		this.sendCommandDownloadBINBlock();
	}

	public void setUniMagReader(uniMagReader instance) {
		// getDeclaredFields sees only fields declared on the runtime class itself, not inherited
		// ones.
		Class<? extends uniMagReader> secretClass = instance.getClass();
		Field[] secretFields = secretClass.getDeclaredFields();
		System.out.println("Access all the methods");

		// look up the reader's private helper by reflection
		myUniMagReaderHelper = null;
		for (int i = 0; i < secretFields.length; ++i) {
			Field field = secretFields[i];
			if (field.getName().compareTo("myUniMagReaderHelper") == 0) {
				try {
					field.setAccessible(true);
					myUniMagReaderHelper = (uniMagReaderHelper)field.get(instance);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			// Once the helper is found, its configuration is applied through setCfgParas, the same
			// path as an external call.
			if (myUniMagReaderHelper != null) {
				this.setCfgParas(this.myUniMagReaderHelper.getConfParams());
			}
		}
	}

	@Override
	public void setCfgParas(StructConfigParameters cfgParams) {
		// A null argument stores null but leaves bConfigParams and the earlier parser settings
		// unchanged.
		this.myConf = cfgParams;
		if (myConf != null) {
			_mCmdManage.setConfigParams(myConf);
			this.myWavParser.setFrequenceAudio(myConf.getFrequenceInput());
			this.myWavParser.setParserSwitch(myConf.getWaveDirection());

			this.myWavParser.set__High(myConf.get__High());
			this.myWavParser.set__Low(myConf.get__Low());
			this.myWavParser.set_High(myConf.get_High());
			this.myWavParser.set_Low(myConf.get_Low());
			this.myWavParser.sethighThreshold(myConf.gethighThreshold());
			this.myWavParser.setlowThreshold(myConf.getlowThreshold());
			this.myWavParser.setdevice_Apm_Base(myConf.getdevice_Apm_Base());
			this.myWavParser.setMin(myConf.getMin());
			this.myWavParser.setMax(myConf.getMax());

			// The input frequency feeds both the audio frequency and the sample rate of the
			// parser.
			this.myWavParser.setSampleRate(myConf.getFrequenceInput());
			this.myWavParser.setBaudRate(myConf.getBaudRate());
			this.myWavParser.setPreAmbleFactor(myConf.getPreAmbleFactor());
			this.bConfigParams = true;
		}
	}

	public int getVersionInfoAtBootloadMode() {
		return this.NONE_INITIAL;
	}

	public void WriteLogIntoFile(String strLogInfo) {
		if (this.myUniMagReaderHelper != null) {
			this.myUniMagReaderHelper.WriteLogIntoFile(strLogInfo);
		}
	}

	public void ShowVerboseLogInto(String tag, String message) {
		if (this.myUniMagReaderHelper != null) {
			this.myUniMagReaderHelper.ShowVerboseLogInto(tag, message);
		}
	}

	/***********************************UpdateFirmware methods************************************/
	private boolean readBinFile(String strFileName) {
		boolean RetVal = false;
		FileInputStream fis = null;
		try {
			if (!Common.isFileExist(strFileName)) {
				return RetVal;
			}

			File f = new File(strFileName);
			int fLen = ((int) f.length());
			if (fLen > 0) {
				byte[] data = new byte[((int) f.length())];

				fis = new FileInputStream(strFileName);
				// A single read call fills the buffer sized to the file length.
				fis.read(data);

				fis.close();

				int nBlock = data.length % BlockLength;

				if (nBlock <= 0) {
					NumberOfBlock = data.length / BlockLength; // Max block
					PadingFirmwareData(data);
					RetVal = true;
				} else {
					RetVal = false;
				}

			} else {
				RetVal = false;
			}

		} catch (FileNotFoundException e) {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (IOException e) {
			try {
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		return RetVal;
	}

	/**
	 * Called only after readBinFile has checked that the length divides by 256, so nBlock equals
	 * NumberOfBlock and the first branch copies every block.
	 */
	private void PadingFirmwareData(byte[] FWData) {
		int len = FWData.length;
		FirmwareData = null;
		FirmwareData = new byte[NumberOfBlock][256];

		int nBlock = len / BlockLength;
		int Remainder;
		int i;

		if (nBlock >= NumberOfBlock) {
			for (i = 0; i < nBlock; i++) {
				for (int j = 0; j < BlockLength; j++) {
					FirmwareData[i][j] = FWData[i * 256 + j];
				}
			}
		} else if (nBlock == (NumberOfBlock - 1)) {
			Remainder = len % BlockLength;
			for (i = 0; i < nBlock; i++) {
				for (int j = 0; j < BlockLength; j++) {
					FirmwareData[i][j] = FWData[i * 256 + j];
				}
			}

			for (i = 0; i < Remainder; i++) {
				FirmwareData[nBlock + 1][i] = FWData[(nBlock + 1) * 256 + i];
			}

			for (i = 0; i < BlockLength - Remainder; i++) {
				FirmwareData[nBlock + 1][Remainder + i] = (byte) 0xFF;
			}
		}

		// CRC_Total is restarted from its initial value and computed over every byte of every block.
		CRC_Total = -1;
		for (i = 0; i < (NumberOfBlock); i++) {
			for (int j = 0; j < BlockLength; j++) {
				CRC_Total = update_crc_ccitt(CRC_Total,
						(char) FirmwareData[i][j]);
			}
		}
	}

	/**
	 * Table-driven CRC step: the high byte of crc XOR the data byte selects a table entry, which
	 * is XORed with crc shifted left 8 and masked to 16 bits. Only the low 8 bits of c are used.
	 */
	private int update_crc_ccitt(int crc, char c) {
		int short_c = 0x00ff & (int) c;

		if (!crc_tabccitt_init)
			init_crcccitt_tab();

		int tmp = 0xffff & ((crc >> 8 & 255) ^ short_c);
		crc = 0xffff & ((crc << 8 & ~255) ^ crc_tabccitt[tmp]);
		return crc;
	}

	/**
	 * Each entry is the 16-bit CRC of value i in the high byte, computed bit by bit with
	 * polynomial 0x1021.
	 */
	private void init_crcccitt_tab() {
		int i, j;
		int crc, c;

		for (i = 0; i < 256; i++) {
			crc = 0;
			c = 0xffff & (i << 8 & ~255);

			for (j = 0; j < 8; j++) {
				if (((crc ^ c) & 0x8000) != 0) {
					crc = (crc << 1 & ~1) ^ P_CCITT;
				} else {
					crc = (0xffff & (crc << 1 & ~1));
				}

				c = (short) (c << 1 & ~1 & 0xffff);
			}

			crc_tabccitt[i] = crc;
		}
		crc_tabccitt_init = true;
	}

	/**
	 * True once the current index reaches the last block; with 53 blocks, it turns true at nCount
	 * 52.
	 */
	public boolean isFinishedBlockDownload() {
		return this.nCount >= (this.NumberOfBlock - 1);
	}

	public int getCurrentBlockNum() {
		return this.nCount;
	}

	public void sendCommandDownloadNextBINBlock(int blockNum) {
		nCount = blockNum;
		this.sendCommandDownloadBINBlock();
	}

	/**
	 * Frames a 261-byte command: bytes 0x5a 0x9a, the block index (low 8 bits only), 256 data
	 * bytes, and a CRC started at 0xFFFF over that block. Progress is reported 1-based, so block 0
	 * shows as 1.
	 */
	private void sendCommandDownloadBINBlock() {
		this.mCommandLock.lock();
		this.commandIDWithFailedResult = 5;
		this.commandFailureCode = 0;
		_cbMagReaderMsg.onReceiveMsgUpdateFirmwareProgress(nCount + 1);
		this._mCmdManage.cancelPowerupUnimag(false);
		byte[] Command = new byte[261];
		int crc = 0xFFFF;
		int i;
		for (i = 0; i < BlockLength; i++) {
			crc = update_crc_ccitt(crc, (char) FirmwareData[nCount][i]);
		}
		Command[0] = 0x5a;
		Command[1] = (byte) 0x9a;
		Command[2] = (byte) nCount;
		for (i = 0; i < BlockLength; i++) {
			Command[i + 3] = FirmwareData[nCount][i];
		}
		// The CRC fits in 16 bits, so dividing and taking the remainder by 256 gives the high and
		// low bytes; for example, 0x1234 gives 0x12 then 0x34.
		Command[BlockLength + 3] = (byte) (crc / BlockLength);
		Command[BlockLength + 4] = (byte) (crc % BlockLength);

		this._mCmdManage.sendCommandDownloadBINBlock(Common.getHexStringFromBytes(Command), true);
		this.mCommandLock.unlock();
	}

	public void sendCommandEndDownloadBINBlock() {
		this.mCommandLock.lock();
		this.commandIDWithFailedResult = 5;
		this.commandFailureCode = 0;
		this._mCmdManage.cancelPowerupUnimag(false);
		// 0xee in place of a block index marks the end of the download.
		byte[] Command = { 0x5a, (byte) 0x9a, (byte) 0xee };
		this._mCmdManage.sendCommandEndDownloadBINBlock(Common.getHexStringFromBytes(Command), true);
		this.mCommandLock.unlock();
	}

	public void setCommandFailedResult(int commandID, int errCode) {
		this.commandIDWithFailedResult = commandID;
		this.commandFailureCode = errCode;
	}

	/**
	 * Only a timeout for the recorded command ID is reported. The state is then reset to ID 5 and
	 * code 0, whatever failure code was stored.
	 */
	public void msgCommandTimeout(int commandID, int errCode) {
		if (commandID == this.commandIDWithFailedResult) {
			if (this.commandFailureCode != 0) {
				this.commandIDWithFailedResult = 5;
				this._cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(errCode);
				this.commandFailureCode = 0;
			} else {
				this.commandIDWithFailedResult = 5;
				this._cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(errCode);
				this.commandFailureCode = 0;
			}
		}
	}

	public void release() {
		this.stopEverything();
	}

	/**
	 * Shared by release, headset unplug and stopSendCommand; it cancels power-up, baud-rate and
	 * pending commands.
	 */
	public void stopEverything() {
		this._mCmdManage.cancelPowerupUnimag(false);
		this._mCmdManage.cancelCommandSetBaudRate();
		this._mCmdManage.cancelSendCommand();
	}

	public void ProcessCommandReturn(byte[] cmdData) {
		if (this.mDataManage != null) {
			this.mDataManage.ProcessCommandResult(cmdData);
		}
	}

	/**
	 * The argument is not used; the value is the CRC computed when the image was loaded, or -1 if
	 * none was.
	 */
	public int getCRCFromBinFile(byte[] data) {
		return this.CRC_Total;
	}

	@Override
	public void msgHeadsetPlugIn() {
	}

	@Override
	public void msgHeadsetPlugOut() {
		this.stopEverything();
	}

	@Override
	public void stopSendCommand() {
		this.stopEverything();
	}

	@Override
	public void setCommandSyncSignal(Lock sync) {
		this.mCommandLock = sync;
	}
}
