/*
 * Drives the reader's command sequences by writing the shared static StateMachine fields, starting
 * and cancelling data retrieval, asking CommandManageHelper for powerup tones or packaged
 * commands, and arming TimerManageAll. A StateMachine.commandID of 0 means no command is pending;
 * each sender sets its own ID, and cancelSendCommand and StopSwipeCard reset it. Most senders
 * follow one order: cancel what is pending, set commandRequireType and commandID, restart
 * retrieval, wait 300 ms, send, then arm the timer. setReaderHelper and setConfigParams must be
 * called before connecting or sending, because those paths use the reader helper and the helpers
 * read the config parameters.
 */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.DataRetrieve;
import IDTech.MSR.uniMag.UniMagTools.wavParser;

import android.content.Context;

public class CommandManage {
	
	uniMagReaderHelper mReaderHelper = null;
	private CommandManageHelper _myCmdHelper = null;
	private DataRetrieve _myDataRetrieve = null;
	private TimerManageAll _myTimerManage = null;


	private String _strCommandData = null;
	/**
	 * Try count given to the timer by the set-baud-rate and health-check requests; the other
	 * requests arm it with one try.
	 */
	private int _mxTryTimes = 2;
	/**
	 * Milliseconds that SleepHere waits between starting retrieval and starting output.
	 */
	private int _mSleepTimers = 300;

	public CommandManage(uniMagReaderMsg _callback, Context ctx) {
		if (null == _myCmdHelper)
			_myCmdHelper = new CommandManageHelper(ctx);
		if (null == _myDataRetrieve)
			_myDataRetrieve = new DataRetrieve(ctx);		
		if (null == _myTimerManage)
			_myTimerManage = new TimerManageAll(this, _callback);		
	}
	public void setReaderHelper(uniMagReaderHelper _readerHelper) {
		mReaderHelper = _readerHelper;
		_myCmdHelper.setReaderHelper(mReaderHelper);
	}

	public void connectUnimag(boolean enableTimer) {
		// Resets connection state and sets commandID to 1, restarts retrieval, then plays the 2.4
		// kHz powerup; with enableTimer the timer gets one try, otherwise the reader helper
		// adjusts media volume instead.
		StateMachine.connectedState = false;
		StateMachine.commandRequireType = 5;
		StateMachine.commandRequireType = 1;
		StateMachine.commandID = 1;
		StateMachine.uniMagUnit = 0;
		_myDataRetrieve.cancelRetrieveData();
		_myDataRetrieve.RetrieveData();
		SleepHere();
		_myCmdHelper.powerupWith2_4KHz();
		if (enableTimer) {
			_myTimerManage.startTimerCheck(1);
		} else {
			mReaderHelper.toAdjustMediaVolume();
		}
	}

	public void setConnected() {
		mReaderHelper.setConnected();
	}

	public void cancelConnectUnimag(boolean bKeepTimer) {
		if (!bKeepTimer) {
			cancelTimer();
		}
		
		_myDataRetrieve.cancelRetrieveData();
		{
			SleepHereForAlly();
			_myCmdHelper.cancelPowerup();
		}
	}

	/**
	 * Stops retrieval, the powerup tone and any command sending, then restarts the tone by unit: 1
	 * plays 2.4 kHz, 2 or more plays 2 kHz, 0 plays none. commandID returns to 0 so a new command
	 * is accepted.
	 */
	public void continuePowerup() {
		
		_myDataRetrieve.cancelRetrieveData();
		{
			SleepHereForAlly();
			_myCmdHelper.cancelPowerup();
		}
		_myCmdHelper.cancelSendCommand();
		if (StateMachine.uniMagUnit == 1)
			_myCmdHelper.powerupWith2_4KHz();
		if (StateMachine.uniMagUnit >= 2)
			_myCmdHelper.powerupWith2KHz();
		StateMachine.commandID = 0;
	}

	public void sendCommandSetBaudRate(boolean enableTimer) {
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>try connect by command", "sendCommandSetBaudRate");
		// command head; the baud byte, ETX and LRC are appended when the command is packaged
		_strCommandData = "02534101";
		_myDataRetrieve.RetrieveData();
		SleepHere();
		StateMachine.setBaudRateState = false;

		StateMachine.commandRequireType = 2;
		// commandID 2 makes CommandManageHelper.sendCommandByString use the baud-rate packaging,
		// with a lead of 200 and a trail of 50000, instead of packageCommand.
		StateMachine.commandID = 2;
		_myCmdHelper.sendCommandByString(_strCommandData);
		if (enableTimer) {
			// Timer armed with _mxTryTimes (2) and 10 * 1000 = 10000 ms.
			_myTimerManage.startTimerCheck(_mxTryTimes, 10 * 1000);
		}
	}

	public void cancelCommandSetBaudRate() {
		StateMachine.commandID = 0;
		_myCmdHelper.cancelSendCommand();
		_myDataRetrieve.cancelRetrieveData();
	}

	public void cancelSendCommand() {
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>cmdUnknown", ">>>>>>cancelSendCommand");
		StateMachine.commandID = 0;
		_myCmdHelper.cancelSendCommand();
		_myDataRetrieve.cancelRetrieveData();
	}

	public boolean sendCommandTurnOnTDES(boolean enableTimer) {
		boolean bRet = true;

		if (!checkCommandAvailable()) {
			bRet = false;
		} else {

			// cancelSendCommand resets commandID to 0, so it must run before the new commandID is
			// set, or the new ID would be wiped.
			cancelSendCommand();
			StateMachine.commandRequireType = 2;
			StateMachine.commandID = 3;
			_strCommandData = "02534C013103";
			sendCommandByString(true);
		}
		return bRet;

	}
	public boolean sendCommandTurnOnAES(boolean enableTimer) {
		boolean bRet = true;

		if (!checkCommandAvailable()) {
			bRet = false;
		} else {

			cancelSendCommand();
			StateMachine.commandRequireType = 2;
			StateMachine.commandID = 4;
			_strCommandData = "02534C013203";
			sendCommandByString(true);
		}
		return bRet;

	}
	public boolean sendCommandGetVersion(boolean enableTimer) {
		boolean bRet = true;
		if (!checkCommandAvailable()) {
			bRet = false;
		} else {
			cancelSendCommand();
			// commandRequireType 3 is set by the read requests (version, setting, serial number,
			// next KSN); 2 is set by the requests that change settings.
			StateMachine.commandRequireType = 3;
			StateMachine.commandID = 6;
			_strCommandData = "02522203";
			sendCommandByString(true);
		}
		return bRet;
	}

	public boolean sendCommandGetSetting(boolean enableTimer) {
		boolean bRet = true;
		if (!checkCommandAvailable()) {
			bRet = false;
		} else {
			cancelSendCommand();
			StateMachine.commandRequireType = 3;
			StateMachine.commandID = 7;
			_strCommandData = "02521f03";
			sendCommandByString(true);
		}
		return bRet;
	}

	public void sendCommandHealthCheck(boolean enableTimer) {
		cancelSendCommand();
		_myCmdHelper.cancelPowerup();
		_myDataRetrieve.cancelRetrieveData();
		_myDataRetrieve.RetrieveData();
		SleepHere();
		// Units 0 and 1 get a 2.4 kHz powerup with require type 5. Units of 2 or more send the
		// same string as sendCommandGetVersion with require type 2. commandID is 10 in both cases.
		if (StateMachine.uniMagUnit == 1 || StateMachine.uniMagUnit == 0) {
			StateMachine.commandRequireType = 5;
			StateMachine.commandID = 10;
			_myCmdHelper.powerupWith2_4KHz();
		}
		if (StateMachine.uniMagUnit >= 2) {
			StateMachine.commandRequireType = 2;
			StateMachine.commandID = 10;
			_strCommandData = "02522203";
			sendCommandByString(enableTimer);
		}
		if (enableTimer) {
			_myTimerManage.startTimerCheck(_mxTryTimes);
		}
	}

	/**
	 * Unlike the other senders, this one skips checkCommandAvailable, so it sends whatever command
	 * is pending and whatever the unit. The caller's hex string is still packaged with padding,
	 * preamble and LRC, because commandID 11 is not 2.
	 */
	public void sendCommandWithHexString(String strCommandHexString) {
		cancelSendCommand();
		StateMachine.commandRequireType = 2;
		StateMachine.commandID = 11;
		_strCommandData = strCommandHexString;
		sendCommandByString(true);
	}
	
	public boolean sendCommandSetDefaultAll() {
		boolean bRet = true;
		if (!checkCommandAvailable()) {
			bRet = false;
		} else {
			cancelSendCommand();
			StateMachine.commandRequireType = 2;
			StateMachine.commandID = 12;
			_strCommandData = "02531803";
			sendCommandByString(true);
		}
		return bRet;
	}
	
	public boolean sendCommandGetSerialNumber() {
		boolean bRet = true;
		if (!checkCommandAvailable()) {
			bRet = false;
		} else {
			cancelSendCommand();
			StateMachine.commandRequireType = 3;
			StateMachine.commandID = 13;
			_strCommandData = "02524E03";
			sendCommandByString(true);
		}
		return bRet;
	}	
	
	public boolean sendCommandGetNextKSN() {
		boolean bRet = true;
		if (!checkCommandAvailable()) {
			bRet = false;
		} else {
			cancelSendCommand();
			StateMachine.commandRequireType = 3;
			StateMachine.commandID = 14;
			_strCommandData = "02525103";
			sendCommandByString(true);
		}
		return bRet;
	}
	
	public boolean sendCommandDisplayErrorNotification(boolean displayErrorNotification) {
		boolean bRet = true;
		if (!checkCommandAvailable()) {
			bRet = false;
		} else {
			cancelSendCommand();
			StateMachine.commandRequireType = 2;
			if (displayErrorNotification) {
				StateMachine.commandID = 15;
				_strCommandData = "025319013403";
			} else {
				StateMachine.commandID = 16;
				_strCommandData = "025319013003";
			}
			sendCommandByString(true);
		}
		return bRet;
	}
	
	public boolean sendCommandDisplayExpirationDate(boolean displayExpirationDate) {
		boolean bRet = true;
		if (!checkCommandAvailable()) {
			bRet = false;
		} else {
			cancelSendCommand();
			StateMachine.commandRequireType = 2;
			if (displayExpirationDate) {
				StateMachine.commandID = 17;
				_strCommandData = "025350013103";
			} else {
				StateMachine.commandID = 18;
				_strCommandData = "025350013003";
			}
			sendCommandByString(true);
		}
		return bRet;
	}	
	
	public boolean sendCommandForceEncryption(boolean bForceEncryption) {
		boolean bRet = true;
		if (!checkCommandAvailable()) {
			bRet = false;
		} else {
			cancelSendCommand();
			StateMachine.commandRequireType = 2;
			if (bForceEncryption) {
				StateMachine.commandID = 19;
				_strCommandData = "025384013303";
			} else {
				StateMachine.commandID = 20;
				_strCommandData = "025384013003";
			}
			sendCommandByString(true);
		}
		return bRet;
	}
	
	public boolean sendCommandSetPrePAN(int prePAN) {
		boolean bRet = false;
		// The range 0 to 6 keeps Integer.toHexString to one digit, so the data byte is always "0"
		// plus that digit; for prePAN 3 the string is "025349010303". Out-of-range values return
		// false without sending.
		if (prePAN <= 6 && prePAN >= 0) {
			if (checkCommandAvailable()) {
				cancelSendCommand();
				StateMachine.commandRequireType = 2;
				StateMachine.commandID = 21;
				_strCommandData = "025349010" + Integer.toHexString(prePAN) + "03";
				sendCommandByString(true);
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Shared send path: stops the tone and retrieval, restarts retrieval, waits 300 ms, then hands
	 * _strCommandData to the helper. With enableTimer the timer gets one try of 6 * 1000 = 6000
	 * ms.
	 */
	public void sendCommandByString(boolean enableTimer) {
		_myCmdHelper.cancelPowerup();
		_myDataRetrieve.cancelRetrieveData();
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData", ">>>>>sendCommandByString ");
		_myDataRetrieve.RetrieveData();
		SleepHere();
		_myCmdHelper.sendCommandByString(_strCommandData);
		if (enableTimer) {
			_myTimerManage.startTimerCheck(1, 6 * 1000);
		}
	}
	
	/**
	 * Starts only when no command is pending; unlike checkCommandAvailable, it does not look at
	 * uniMagUnit. nTimeOut is in seconds, so 20 arms one try of 20000 ms.
	 */
	public boolean StartSwipeCard(int nTimeOut) {
		boolean bRet = true;
		if (StateMachine.commandID == 0) {
			_myDataRetrieve.cancelRetrieveData();
			StateMachine.commandRequireType = 4;
			StateMachine.commandID = 8;
			mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData", ">>>>>StartSwipeCard:");
			_myDataRetrieve.RetrieveData();
			_myTimerManage.startTimerCheck(1, nTimeOut * 1000);
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Clears both commandRequireType and commandID so that a later StartSwipeCard or command is
	 * accepted, then stops the timer.
	 */
	public void StopSwipeCard() {
		_myDataRetrieve.cancelRetrieveData();
		StateMachine.commandRequireType = 0;
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>cmdUnknown", ">>>>StopSwipeCard");
		StateMachine.commandID = 0;
		_myTimerManage.stopTimer();
	}

	/**
	 * Passes the same parameters to both helpers; CommandManageHelper reads them for output
	 * frequency, baud rate, shuttle channel and powerup length when it sends.
	 */
	public void setConfigParams(StructConfigParameters strCfgParams) {
		if (null != _myCmdHelper)
			_myCmdHelper.setConfigParams(strCfgParams);
		if (null != _myDataRetrieve)
			_myDataRetrieve.setConfigParams(strCfgParams);
	}

	public void setWaveParser(wavParser _wp) {
		if (null != _myDataRetrieve)
			_myDataRetrieve.setWaveParser(_wp);
	}

	public void cancelTimer() {
		_myTimerManage.stopTimer();
	}

	// ********************************************************************
	// private method (BEGIN) : Actions Here
	// ********************************************************************

	// a command may only be sent when none is pending and the reader is connected
	private boolean checkCommandAvailable() {
		// Returns false if either check fails; a uniMagUnit below 2 covers units 0 and 1.
		boolean bRet = true;
		if (StateMachine.commandID != 0)
			bRet = false;
		if (StateMachine.uniMagUnit < 2)
			bRet = false;
		return bRet;
	}

	private void SleepHere() {
		try {
			// An interrupt is printed and swallowed, so the caller carries on after a shortened
			// wait.
			Thread.sleep(_mSleepTimers);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	private void SleepHereForAlly() {
	}

	// ********************************************************************
	// private method (END) : Actions Here
	// ********************************************************************

}
