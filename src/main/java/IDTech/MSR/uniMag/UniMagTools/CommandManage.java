/*
 * Sends reader commands by storing a hex command string, setting the shared static StateMachine
 * fields that identify it, and passing it to CommandManageHelper for packing and sending. Each
 * send starts DataRetrieve first, waits 300 ms, sends, and can start a TimerManageAll retry check.
 * The timer manager is given this object, and msgCommandTimeout forwards timeout reports to the
 * reader helper. setReaderHelper and setConfigParams must be called before sending, since logging
 * and packing dereference what they supply.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

public class CommandManage {

	/**
	 * Null until setReaderHelper is called; every method that logs or writes to file dereferences
	 * it.
	 */
	private uniMagSDKToolsHelper mReaderHelper=null;
	private CommandManageHelper _myCmdHelper=null;
	private DataRetrieve _myDataRetrieve=null;
	private TimerManageAll _myTimerManage=null;

	/**
	 * Most recent command string; callers that pass null to the bootloader or block methods resend
	 * whatever was stored last.
	 */
	private String _strCommandData=null;

	/**
	 * Retry count passed to the timer by every timed send except the two-argument
	 * sendCommandByString, which uses 1.
	 */
	private int _mxTryTimes=2;
	private int _mSleepTimers=300;

	public CommandManage(uniMagReaderToolsMsg _callback,Context ctx) {

		if(_myCmdHelper==null){
			_myCmdHelper=new CommandManageHelper(ctx);
		}

		if(_myDataRetrieve==null){
			_myDataRetrieve=new DataRetrieve(ctx);
		}

		if(_myTimerManage==null){
			_myTimerManage=new TimerManageAll(this,_callback);
		}

	}


	public void setReaderHelper(uniMagSDKToolsHelper _readerHelper){
		mReaderHelper=_readerHelper;
	}

	/*
	 * Beginning === command function
	 * */

	public void sendCommandSetBaudRate(boolean enableTimer) {
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>try connect by command", "sendCommandSetBaudRate");

		// Unlike the other senders, this path does not call cancelSendCommand first and uses the
		// unpacked helper overload.
		_strCommandData="02534101";

		// Retrieval is started and given 300 ms before the command is sent, so listening is
		// already running when it goes out.
		_myDataRetrieve.RetrieveData();

		SleepHere();

		// The helper reads commandID to choose the baud-rate packing, so these must be set before
		// sendCommandByString.
		StateMachine.setBaudRateState=false;
		StateMachine.commandRequireType=1;
		StateMachine.commandID=6;

		_myCmdHelper.sendCommandByString(_strCommandData);

		if(enableTimer){
			_myTimerManage.startTimerCheck(_mxTryTimes, 10000);//try connect command in time-out condition
		}
	}

	public void cancelCommandSetBaudRate() {

		// Marks no active command before stopping both the sender and the retrieval.
		StateMachine.commandID=5;
		_myCmdHelper.cancelSendCommand();
		_myDataRetrieve.cancelRetrieveData();

	}

	public void cancelSendCommand(){
		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>cmdUnknown", ">>>>>>cancelSendCommand");
		StateMachine.commandID=5;
		_myCmdHelper.cancelSendCommand();
		_myDataRetrieve.cancelRetrieveData();
	}

	public void cancelPowerupUnimag(boolean bKeepTimer){

		// With bKeepTimer true, a running timeout check survives the cancel.
		if(bKeepTimer==false)
			cancelTimerManage();

		_myDataRetrieve.cancelRetrieveData();
		SleepHereForAlly();
		_myCmdHelper.cancelPowerup();
	}

	public boolean sendCommandGetVersion(boolean enableTimer) {
		// Stops any earlier send and retrieval before the state fields are overwritten for the new
		// command.
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		StateMachine.commandID=7;
		_strCommandData="02522203";
		sendCommandByString(enableTimer);

		return true;
	}

	public boolean sendCommandGetChallenge(boolean enableTimer) {
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		StateMachine.commandID=10;
		_strCommandData="02528003";
		sendCommandByString(enableTimer);

		return true;
	}

	public boolean sendCommandEnterBootloadMode(String strDataEncrpted,boolean enableTimer) {
		cancelSendCommand();
		StateMachine.commandRequireType=2;
		StateMachine.commandID=11;

		if(strDataEncrpted!=null){
			// The encrypted payload is wrapped between a fixed prefix and a trailing "03".
			_strCommandData="02537009FF"+strDataEncrpted+"03";
		}

		sendCommandByString(enableTimer);

		return true;
	}

	public boolean sendCommandDownloadBINBlock(String hexData,boolean enableTimer) {
		cancelSendCommand();
		StateMachine.commandRequireType=3;
		StateMachine.commandID=8;

		if(hexData!=null){
			_strCommandData=hexData;
		}

		mReaderHelper.WriteLogIntoFile(_strCommandData);

		// The timer is disabled here so this method can start its own 18 s check with _mxTryTimes
		// instead of the inner 1-try 6 s check.
		sendCommandByString(false, false);

		if(enableTimer){
			_myTimerManage.startTimerCheck(_mxTryTimes, 18000);//try connect command in time-out condition
		}

		return true;
	}

	public boolean sendCommandEndDownloadBINBlock(String hexData,boolean enableTimer) {
		cancelSendCommand();
		StateMachine.commandRequireType=4;
		StateMachine.commandID=9;

		if(hexData!=null){
			_strCommandData=hexData;
		}

		mReaderHelper.WriteLogIntoFile(_strCommandData);

		sendCommandByString(false, false);

		if(enableTimer){
			_myTimerManage.startTimerCheck(_mxTryTimes, 18000);//try connect command in time-out condition
		}

		return true;
	}

	public void sendCommandByString(boolean enableTimer) {
		// Shared send path: stops any powerup tone and previous retrieval, restarts retrieval,
		// waits, sends, and optionally starts an 8 s check.
		_myCmdHelper.cancelPowerup();
		_myDataRetrieve.cancelRetrieveData();
		_myDataRetrieve.RetrieveData();

		SleepHere();

		_myCmdHelper.sendCommandByString(_strCommandData);

		if(enableTimer){
			_myTimerManage.startTimerCheck(_mxTryTimes, 8000);//try connect command in time-out condition
		}
	}

	public void sendCommandByString(boolean enableTimer,boolean blockformat) {
		_myCmdHelper.cancelPowerup();
		_myDataRetrieve.cancelRetrieveData();

		mReaderHelper.ShowVerboseLogInto("CommandManager>>>>RetrieveData", ">>>>>sendCommandByString ");
		_myDataRetrieve.RetrieveData();

		SleepHere();

		// The helper chooses block packing from commandID 8 or 9, not from this flag.
		_myCmdHelper.sendCommandByString(_strCommandData,blockformat);

		if(enableTimer){
			_myTimerManage.startTimerCheck(1, 6000);//try connect command in time-out condition
		}
	}

	public void msgCommandTimeout(int commandID, int errorCode){

		mReaderHelper.msgCommandTimeout(commandID,errorCode);

	}

	/*
	 * End === command function
	 * */


	public void setConfigParams(StructConfigParameters strCfgParams){

		if(_myCmdHelper!=null){
			_myCmdHelper.setConfigParams(strCfgParams);
		}

		if(_myDataRetrieve!=null){
			_myDataRetrieve.setConfigParams(strCfgParams);
		}
	}

	public void setWaveParser(wavParser _wp){
		if(_myDataRetrieve!=null){
			_myDataRetrieve.setWaveParser(_wp);
		}
	}

	private void cancelTimerManage(){
		_myTimerManage.stopTimer();
	}

	private void SleepHere() {
		try {
			Thread.sleep(_mSleepTimers );
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void SleepHereForAlly() {

	}
}
