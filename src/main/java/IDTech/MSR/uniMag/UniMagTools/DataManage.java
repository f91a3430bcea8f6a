/*
 * Reacts to a reply from the reader according to the command last sent, as recorded in
 * StateMachine.commandID. It drives the next step of a baud-rate, version, challenge and
 * firmware-download sequence through uniMagSDKToolsHelper and reports outcomes through the
 * uniMagReaderToolsMsg callback, after logging every reply.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.uniMag.Common;

public class DataManage {

	private uniMagSDKToolsHelper mReaderHelper = null;
	private uniMagReaderToolsMsg mCallback = null;

	/**
	 * Both fields start as null, so both arguments are always stored.
	 */
	public DataManage(uniMagSDKToolsHelper _uniMagReaderHelper, uniMagReaderToolsMsg _callback) {
		if(mReaderHelper == null){
			mReaderHelper = _uniMagReaderHelper;
		}
		if(mCallback==null){
			mCallback = _callback;
		}
	}

    /************************************Process return command**************************/
	public void ProcessCommandResult(byte[] cmdData) {
		mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:ID="+StateMachine.commandID, 
				"*** Ret = "+Common.getHexStringFromBytes(cmdData));
		mReaderHelper.WriteLogIntoFile("TOOL_CommandID="+StateMachine.commandID+",Result="+Common.getHexStringFromBytes(cmdData));
		
		 // A first byte of 6 is handled as success and 21 as failure. Cases 7, 8 and 10 read
		 // cmdData[1] without a length check, so a success reply there needs at least two bytes.
		 switch(StateMachine.commandID){
		 case 6://set baud rate done;
			 // Either reply sets the state to 5, marks the baud rate as set and requests the
			 // version.
			 if(6 == cmdData[0] || 21 == cmdData[0]){
				//should get version number first;
					StateMachine.commandID = 5;
					StateMachine.commandRequireType = 0;
					StateMachine.setBaudRateState = true;
					mReaderHelper.sendCommandGetVersoin();
			}
			break;
		 case 7://Get version done;
			 if(6 == cmdData[0]){
					if(0x02 == cmdData[1]){
						//should send getChallenge first;
						mReaderHelper.sendCommandGetChallenge();
					}
					if(0x56 == cmdData[1]){
						mReaderHelper.ReceiveCommandReturn();
						mReaderHelper.setChallengeResult(205);
						mCallback.onReceiveMsgChallengeResult(205,cmdData);
					}
				}
			 break;
		 case 8://download block done
			 if(6 == cmdData[0]){
					// Only a reply that echoes the current block number advances the download; a
					// mismatch is ignored. After the last block, progress 90 is reported and the
					// end command is sent.
					if(cmdData[1] == mReaderHelper.getCurrentBlockNum()){
						//Ready to send next block command;
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* download BLK #"+cmdData[1]+" Okay!");
						if(!mReaderHelper.isFinishedBlockDownload()){
							
							mReaderHelper.sendCommandDownloadNextBINBlock(cmdData[1]+1);
						}else{
							mCallback.onReceiveMsgUpdateFirmwareProgress(90);
							mReaderHelper.sendCommandEndDownloadBINBlock();//End block;
						}
					}
				}else if(21 == cmdData[0]){
					mReaderHelper.setCommandFailedResult(8,303);
					mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* download Failed!");
				}
			 break;
		 case 9://end download done;
			 mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "end download:"+cmdData[0]+(cmdData.length > 1 ? ","+cmdData[1] : ""));
			 // Only a two-byte reply whose second byte is 0xEE is acted on.
			 if (cmdData.length == 2) {
				 if(6 == cmdData[0] && (byte)0xEE == cmdData[1]){
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* download Okay!");
						mReaderHelper.ReceiveCommandReturn();
						
						mCallback.onReceiveMsgUpdateFirmwareProgress(100);
						mCallback.onReceiveMsgUpdateFirmwareResult(301);
						mReaderHelper.setChallengeResult(0);
					}else if(21 == cmdData[0] && (byte)0xEE == cmdData[1]){
						mReaderHelper.setCommandFailedResult(9,304);
						mReaderHelper.ShowVerboseLogInto("DadaManage>>>>ProcessCommandResult:", "******* download Failed!");
						mReaderHelper.stopEverything();
						mCallback.onReceiveMsgUpdateFirmwareResult(304);
					}
			 }

			 break;
		 case 10://challenge done
			 if(6 == cmdData[0]){
					if(0x02 == cmdData[1]){
						mReaderHelper.setChallengeResult(201);
						mReaderHelper.ReceiveCommandReturn();
						
						mCallback.onReceiveMsgChallengeResult(201,cmdData);
					}

				}else if(21 == cmdData[0]){
					mReaderHelper.ReceiveCommandReturn();
					mCallback.onReceiveMsgChallengeResult(202,null);
				}
			 break;
		 case 11://switch to AppMode done
			 if(6 == cmdData[0]){
					mReaderHelper.stopEverything();
					try {
						// Blocks the calling thread for 1.5 s after stopping, before the blocks
						// are sent.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mReaderHelper.sendBlocks();
				}else if(21 == cmdData[0]){
					mReaderHelper.ReceiveCommandReturn();
					// switch to app mode error;
					mCallback.onReceiveMsgUpdateFirmwareResult(302);
				}
			 break;
		 default:
			 break;
		 }
		
	}
}
