/*
 * Interprets each reply from the reader according to the command that the shared StateMachine says
 * is pending. ProcessCommandResult dispatches on StateMachine.commandID. Power-up and baud-rate
 * replies drive the connection, command replies are mapped to message IDs and passed to the
 * callback, and card swipes are split into a flag and card data. checkForamt validates the bytes
 * against StateMachine.commandRequireType and can itself reset commandID or commandRequireType, so
 * a check also changes state.
 */
package IDTech.MSR.uniMag;

public class DataManage {
	private uniMagReaderHelper mReaderHelper=null;
	private uniMagReaderMsg mCallback=null;
	/**
	 * Both fields start null, so both checks pass and the arguments are simply stored.
	 */
	public DataManage(uniMagReaderHelper _uniMagReaderHelper,uniMagReaderMsg _callback) {
		if(mReaderHelper==null){
			mReaderHelper=_uniMagReaderHelper;
		}
		
		if(mCallback==null){
			mCallback=_callback;
		}
	}

	public void ProcessCommandResult(byte[] cmdData) {
		mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* ID=" + StateMachine.commandID);
		mReaderHelper.WriteLogIntoFile("DadaManage>>>>ProcessCommandResult:ID=" + StateMachine.commandID + ",data=" + Common.getHexStringFromBytes(cmdData));
		
		int nCurrentMsgCommandID = 0;
		// commandID is read once here; checkForamt may reset it inside a branch without changing
		// which branch runs.
		switch (StateMachine.commandID) {
		case 1:
			mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "" + Common.getHexStringFromBytes(cmdData));
			if (StateMachine.connectedState == false) {
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>to checkForamt:", "****?***");
				if(checkForamt(cmdData)){
					mReaderHelper.ShowVerboseLogInto("DadaManage>>>>checkForamt:", "****okay***");
					String strPowerup = new String(cmdData);
					// indexOf(...) > 0 needs the text after the first character, so a reply
					// beginning with "100" does not connect here, even though checkForamt type 5
					// accepts it.
					if (strPowerup.indexOf("100") > 0) {
						StateMachine.uniMagUnit = 1;
						StateMachine.connectedState = true;
						StateMachine.commandID = 0;
						StateMachine.commandRequireType = 0;
						StateMachine.isTriedSetBaudRate = false;
						mReaderHelper.setConnected();
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>setConnected:", "****okay***");
					} else if(strPowerup.startsWith("IDT")||strPowerup.indexOf("SPP") > 0){
						// "MSR3" found after the first character marks unit 4; any other IDT or
						// SPP reply marks unit 2.
						if (strPowerup.indexOf("MSR3") > 0) {
							StateMachine.uniMagUnit = 4;
						}
						else{
							StateMachine.uniMagUnit = 2;
						}
						
						if(StateMachine.uniMagUnit==4){
							byte channleVal=getChannelVal(cmdData);
							//check whether the channel has changed
							if(channleVal != mReaderHelper.getShuttleChannel()){
								mReaderHelper.sendCommandSetBaudRate();
							}
							else{
								StateMachine.connectedState = true;
								StateMachine.commandID = 0;
								StateMachine.commandRequireType = 0;
								StateMachine.isTriedSetBaudRate = false;
								mReaderHelper.setConnected();
							}
						}
						else{
							StateMachine.connectedState = true;
							StateMachine.commandID = 0;
							StateMachine.commandRequireType = 0;
							StateMachine.isTriedSetBaudRate = false;
							mReaderHelper.setConnected();
						}
					}
					else{
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>Connected :", "****failed***");
					}
				}
				else{
					mReaderHelper.ShowVerboseLogInto("DadaManage>>>>checkForamt:", "****failed***");
				}
			}
			break;
		case 2:
			if (StateMachine.connectedState == false && checkForamt(cmdData)) {
				// 6 is ACK; a NAK (21) passes checkForamt but is otherwise ignored.
				if (6 == cmdData[0]) {
					// With no unit known yet, the baud rate is marked set, the pending baud-rate
					// command is cancelled and the connect sequence starts again.
					if (StateMachine.uniMagUnit == 0) {
						StateMachine.commandRequireType = 0;
						StateMachine.setBaudRateState = true;
						StateMachine.uniMagUnit = 0;
						mReaderHelper.cancelCommandSetBaudRate();
						mReaderHelper.toConnect();
					} else {
						StateMachine.connectedState = true;
						StateMachine.commandID = 0;
						StateMachine.commandRequireType = 0;
						StateMachine.isTriedSetBaudRate = false;						
						mReaderHelper.setConnected();
					}

				}
			}
			break;
		case 3:
		case 4:
		case 6:
		case 7:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			// map the command id to the message command id
			if(3==StateMachine.commandID){
				nCurrentMsgCommandID=1;
			}
			if(4==StateMachine.commandID){
				nCurrentMsgCommandID=2;
			}
			if(6==StateMachine.commandID){
				nCurrentMsgCommandID=3;
			}
			if(7==StateMachine.commandID){
				nCurrentMsgCommandID=4;
			}
			if(13==StateMachine.commandID){
				nCurrentMsgCommandID=7;
			}
			if(14==StateMachine.commandID){
				nCurrentMsgCommandID=8;
			}
			if(15==StateMachine.commandID){
				nCurrentMsgCommandID=9;
			}
			if(16==StateMachine.commandID){
				nCurrentMsgCommandID=10;
			}
			if(17==StateMachine.commandID){
				nCurrentMsgCommandID=11;
			}
			if(18==StateMachine.commandID){
				nCurrentMsgCommandID=12;
			}
			if(19==StateMachine.commandID){
				nCurrentMsgCommandID=13;
			}
			if(20==StateMachine.commandID){
				nCurrentMsgCommandID=14;
			}
			if(21==StateMachine.commandID){
				nCurrentMsgCommandID=15;
			}
			if(12==StateMachine.commandID){
				nCurrentMsgCommandID=6;
			}

			// Only a valid reply while connected reaches the callback; then the pending command is
			// cleared so the next reply is not taken for it.
			if (StateMachine.connectedState && checkForamt(cmdData)) {
				mCallback.onReceiveMsgCommandResult(nCurrentMsgCommandID,cmdData);
				
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>","" +">>>>>> ReceiveCommandReturn");
				mReaderHelper.ReceiveCommandReturn();
				mReaderHelper.ShowVerboseLogInto("DadaManage>>>>cmdUnknown","" +">>>>>> data received");
				StateMachine.commandID = 0;
				StateMachine.commandRequireType = 0;
			}
			break;

		case 8:
			if(StateMachine.connectedState &&checkForamt(cmdData)){
				// The first byte is the swipe flag and the rest is card data; here neither
				// commandID nor commandRequireType is reset.
				byte flag = cmdData[0];
				byte[] cardData  = new byte[cmdData.length-1];
				System.arraycopy(cmdData, 1, cardData, 0, cmdData.length-1);
				mReaderHelper.setSwiptedOkCard();
				mCallback.onReceiveMsgCardData(flag,cardData);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Keeps bits 3 to 5 of the second-to-last byte; summing the three masked bits gives the same
	 * value as the 0x38 mask. Example 0x2D: 0x2D & 0x38 = 0x28, and 0x08 + 0 + 0x20 = 0x28. Needs
	 * at least two bytes.
	 */
	private byte getChannelVal(byte[] cmdData) {
		byte channleVal=0;
		//channel value bits
		channleVal = (byte) (cmdData[cmdData.length-2] & 0x38);
		channleVal = (byte) (( byte ) (channleVal & 0x08) + ( byte ) (channleVal & 0x10) + ( byte ) (channleVal & 0x20));
		return channleVal;
	}
	/**
	 * Checks against commandRequireType; type 0 and any type not listed always fail.
	 */
	private boolean checkForamt(byte[] cmdData) {
		boolean checkReturnFormat = false;		
		mReaderHelper.ShowVerboseLogInto("DadaManage>>>>>>>>checkForamt", ":commandRequireType=" + StateMachine.commandRequireType);
		switch (StateMachine.commandRequireType) {
		// The reply must end in CR (0x0d); on success the state moves to type 6 with commandID 0.
		case 1:
			if (cmdData.length >= 2) {
				if (cmdData[cmdData.length - 1] == 0x0d) {
					StateMachine.commandID = 0;
					StateMachine.commandRequireType = 6;
					checkReturnFormat = true;
				}
			}
			break;
		case 2:
			// The first byte must be ACK (6) or NAK (21).
			if (6 == cmdData[0]||21 == cmdData[0]) {
				checkReturnFormat = true;
			}
			break;
		case 3:
			if (6 == cmdData[0] || 21 == cmdData[0]) {
				checkReturnFormat = true;
			}
			break;

		case 4:
			if (cmdData.length < 2) {
				checkReturnFormat = false;
			}
			else{
				// Bit 2 of the first byte chooses how the remaining bytes must be framed.
				byte flag = (byte) (cmdData[0] & 0x04);// flag
				byte[] cardData  = new byte[cmdData.length-1];
				System.arraycopy(cmdData, 1, cardData, 0, cmdData.length-1);
				String fix=Common.getHexStringFromBytes(cardData);
				String strCardData=new String(cardData);

				int id = strCardData.indexOf("TSPPMSR");
				//short reader identification messages are ignored
				if(((id >= 0 && id <= 2)|| strCardData.startsWith("IDT")) && strCardData.length()<15){
					checkReturnFormat = false;
				}
				else{
					if (flag == 0x00) {
						// must end with CR
						if (fix.endsWith("0d")) {

							checkReturnFormat = true;
						}
					} else if (flag == 0x04) {
						// must start with STX and end with ETX
						if (fix.startsWith("02")) {
							if (fix.endsWith("03")) {
								checkReturnFormat = true;
							} else {
								mReaderHelper.ShowVerboseLogInto("**Card Data**", "***Not end with 03***");
							}
						}
					}
				}
			}
			break;

		case 5:
			// Unlike ProcessCommandResult, contains accepts "100" or "SPP" at any position,
			// including the first.
			String strPowerup = new String(cmdData);
			if (strPowerup.length() >= 2) {

				if (strPowerup.contains("100")) {
					checkReturnFormat = true;
				} else if(strPowerup.startsWith("IDT")||strPowerup.contains("SPP")){
					checkReturnFormat = true;
				}
			}
			break;

		case 6:
			// Type 6 follows an accepted type-1 reply: it clears commandID and always fails, so
			// later data is rejected until a new type is set.
			StateMachine.commandID = 0;
			break;
		default:
			break;
		}
		return checkReturnFormat;

	}
}
