/*
 * Packs hex command strings into framed strings for CommandManageXCommHelper and plays a looping
 * powerup tone through AudioTrack on a background thread. A frame is a run of "KK" pairs sized by
 * a lead-in duration, a fixed preamble, the command, usually an XOR check byte, and a trailing run
 * of "KK" pairs. The tone thread holds mPlaybackThreadLock while playing and polls a static flag.
 * cancelPowerup clears that flag, then takes and releases the lock to wait for playback to end.
 * setConfigParams must be called before sending or powering up, because both read myCfgParams.
 */
package IDTech.MSR.uniMag.UniMagTools;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CommandManageHelper {


	/**
	 * Held by a tone thread for its whole playback; cancelPowerup locks and unlocks it only to
	 * wait for that release.
	 */
	private Lock mPlaybackThreadLock = new ReentrantLock();

	private StructConfigParameters myCfgParams=null;
	private CommandManageXCommHelper _myCmdXCommHelper=null;

	/**
	 * Trailing duration for ordinary commands: 6000/20 gives 300 "KK" pairs after the command.
	 */
	private final int _nPowerupAfterCMD=6000;


	public CommandManageHelper(Context ctx) {

		if(_myCmdXCommHelper==null){
			_myCmdXCommHelper=new CommandManageXCommHelper();
		}

	}

	public void powerupWith2_4KHz(){

		// Stops and waits for any earlier tone from this helper before starting a new one.
		cancelPowerup();

		// Set before start so the new thread's polling loop does not exit at once.
		ThreadStateOfPowerup.bRunning=true;

		try{
			Thread myThread= new ThreadToPowerup(PowerupFreq.PowerupWith2_4K);
			myThread.start(); // Start the thread
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void powerupWith2KHz(){

		cancelPowerup();

		ThreadStateOfPowerup.bRunning=true;

		try{
			Thread myThread= new ThreadToPowerup(PowerupFreq.PowerupWith2K);
			myThread.start(); // Start the thread
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void cancelPowerup() {

		try {

			// The 300 ms sleep happens only when a tone was flagged as running, giving its loop
			// time to see the cleared flag.
			if (ThreadStateOfPowerup.bRunning) {
				ThreadStateOfPowerup.bRunning = false;
				Thread.sleep(300);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// wait until a running powerup thread has released the playback
		mPlaybackThreadLock.lock();
		mPlaybackThreadLock.unlock();
		System.gc();
	}

	public void sendCommandByString(String strCmdToSend){

		String strPackedData;

		if(6==StateMachine.commandID){
			// Baud-rate packing uses a fixed lead-in of 200 (10 "KK" pairs) and a trailing
			// duration of 50000 (2500 pairs).
			strPackedData=packageCommandSetBaudRate(200, strCmdToSend,
					Integer.toString(myCfgParams.getBaudRate()),5*10000);
		}else{
			// Returns null when getPowerupLastBeforeCMD is below 20, and that null is passed on
			// unchanged.
			strPackedData=packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend,_nPowerupAfterCMD);
		}


		_myCmdXCommHelper.beginSendCommand(strPackedData,false);
	}

	public void sendCommandByString(String strCmdToSend,boolean blockformat){

		String strPackedData;

		if(6==StateMachine.commandID){
			strPackedData=packageCommandSetBaudRate(200, strCmdToSend,
					Integer.toString(myCfgParams.getBaudRate()),5*10000);
		}else if((StateMachine.commandID==8)
				||(StateMachine.commandID==9)){
			// Commands 8 and 9 always take the block packing, which leaves out the check byte.
			strPackedData=packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend,_nPowerupAfterCMD,true);
		}else{
			strPackedData=packageCommand(myCfgParams.getPowerupLastBeforeCMD(), strCmdToSend,_nPowerupAfterCMD);
		}


		_myCmdXCommHelper.beginSendCommand(strPackedData,false);
	}

	public void cancelSendCommand(){

		_myCmdXCommHelper.stopSendCommand();

	}

	public void setConfigParams(StructConfigParameters strCfgParams){
		myCfgParams=strCfgParams;

		if(_myCmdXCommHelper!=null){
			_myCmdXCommHelper.setConfigParams(strCfgParams);
		}
	}

	/**
	 * Static, so one running flag is shared by every helper instance and every tone thread.
	 */
	private static class ThreadStateOfPowerup{
		public static boolean bRunning = false;
	}

	private static class PowerupFreq{
		public static int PowerupWith2_4K=1;
		public static int PowerupWith2K=2;
	}

	/**
	 * Looks up a repeat count from output sample rate and tone selector; an unlisted rate or
	 * selector gives 9. For example, 44100 with PowerupWith2K gives 10.
	 */
	private int getPowerupFrames(int nFrqIn,int nFrqOut){

		int nFrames=9;
		if(nFrqOut==PowerupFreq.PowerupWith2_4K){
			switch(nFrqIn){
			case 48000: nFrames=9;break;
			case 44100: nFrames=8;break;
			case 32000: nFrames=7;break;

			case 41000: nFrames=8;break;
			case 24000: nFrames=4;break;

			case 22050: nFrames=4;break;
			case 16000: nFrames=3;break;
			case 12000: nFrames=3;break;

			case 11025: nFrames=2;break;
			case 8000:  nFrames=1;break;

			default: break;
			}
		}else if(nFrqOut==PowerupFreq.PowerupWith2K){
			switch(nFrqIn){
			case 48000: nFrames=11;break;
			case 44100: nFrames=10;break;
			case 32000: nFrames=7;break;
			case 41000: nFrames=9;break;

			case 24000: nFrames=5;break;
			case 22050: nFrames=4;break;
			case 16000: nFrames=3;break;
			case 12000: nFrames=3;break;

			case 11025: nFrames=2;break;
			case 8000:  nFrames=1;break;

			default: break;
			}
		}

		return nFrames;
	}

	private class ThreadToPowerup extends Thread {

		private int channel_num = AudioFormat.CHANNEL_OUT_STEREO;
		private int mWaveFreq=0;


		public ThreadToPowerup(int waveFrq) {
			mWaveFreq=waveFrq;
		}

		@Override
		public void run() {

			mPlaybackThreadLock.lock();
			try {
		    byte[] wavHeader = {
		    		(byte)0x80,(byte)0x80,
		        };

			byte[] preamble = {
					(byte)0xFF,(byte)0x01,
			};

			byte[] postAmble = {
					(byte)0x01,(byte)0xFF,
			};

			int freq=44100;
			// A configured 24000 is played at 44100; any other configured rate is used as is.
			int nSetFreq=myCfgParams.getFrequenceOutput();

			if(nSetFreq==24000)
				freq=44100;
			else
				freq=nSetFreq;

			int nLoop=getPowerupFrames(freq,mWaveFreq);

            // Two 2-byte headers plus nLoop 2-byte preambles and nLoop 2-byte postambles; with
            // nLoop 8 that is 4+16+16 = 36 bytes.
            byte[] realBuffer = new byte[wavHeader.length*2 + (preamble.length*nLoop) + (postAmble.length*nLoop)];


            // Copy in the wave header
            System.arraycopy(wavHeader, 0, realBuffer, 0, wavHeader.length);
            int nCurrnetPos = wavHeader.length;

            // Copy in the preamble
            int i=0;

                for (i = 0 ; i< nLoop ; ++i) {
                    System.arraycopy(preamble, 0, realBuffer, nCurrnetPos, preamble.length);
                    nCurrnetPos += preamble.length;
                }

                // Copy in the wave header again
                System.arraycopy(wavHeader, 0, realBuffer, nCurrnetPos, wavHeader.length);
                nCurrnetPos += wavHeader.length;

                // Now write out the post amble
                for (i = 0 ; i< nLoop ; ++i) {
                    System.arraycopy(postAmble, 0, realBuffer, nCurrnetPos, postAmble.length);
                    nCurrnetPos += postAmble.length;
                }



            AudioTrack audioTrack;
            // Static mode with a buffer exactly the data length, so the whole pattern is written
            // once before play.
            audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, freq, channel_num, AudioFormat.ENCODING_PCM_8BIT, realBuffer.length, AudioTrack.MODE_STATIC);

            // Loop points count frames, and an 8-bit stereo frame is 2 bytes, so length/2 loops
            // the entire buffer; -1 repeats until stopped.
            audioTrack.setLoopPoints(0, realBuffer.length/2, -1);// mode_static, then it's ok
            audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());

            audioTrack.write(realBuffer, 0, realBuffer.length);

            audioTrack.play();

            // Polls every 10 ms until cancelPowerup clears the shared flag.
            while(ThreadStateOfPowerup.bRunning){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {

				}
			}

            audioTrack.stop();
            audioTrack.release();
			} finally {
            // Released in finally so a failed playback cannot leave cancelPowerup blocked.
            mPlaybackThreadLock.unlock();
			}

		}

	}

	private String packageCommand(int powerupLastPreCmd,String strCmd,int powerupLastFlwCmd){


		final String str_preamble="FF00FF00FF00";// 6 bytes (preamble always 6 bytes)
		String stCmdPreP="",strCmdAfterF="",strRet="";

		final int iFactor=20;

		// One "KK" pair per 20 units of duration, e.g. 100 gives 5 pairs; below 20 the whole
		// method returns null.
		int LoopOne=powerupLastPreCmd/iFactor;
		if(LoopOne>0){

			for(int i=0;i<LoopOne;i++){
				stCmdPreP+="KK";
			}

			LoopOne=powerupLastFlwCmd/iFactor;
			for(int i=0;i<LoopOne;i++){
				strCmdAfterF+="KK";
			}

			String strLRC=getLRC(strCmd);

			strRet=stCmdPreP+str_preamble+strCmd+strLRC+strCmdAfterF;

			return strRet;
		}

		return null;

	}

	private String packageCommand(int powerupLastPreCmd,String strCmd,int powerupLastFlwCmd, boolean blockformat){


		final String str_preamble="FF00FF00FF00";// 6 bytes (preamble always 6 bytes)
		String stCmdPreP="",strCmdAfterF="",strRet="";

		final int iFactor=20;

		int LoopOne=powerupLastPreCmd/iFactor;
		if(LoopOne>0){

			for(int i=0;i<LoopOne;i++){
				stCmdPreP+="KK";
			}

			LoopOne=powerupLastFlwCmd/iFactor;
			for(int i=0;i<LoopOne;i++){
				strCmdAfterF+="KK";
			}

			String strLRC=getLRC(strCmd);

			// Block format omits the check byte; otherwise the frame matches packageCommand.
			strRet=(true == blockformat) ? (stCmdPreP+str_preamble+strCmd+strCmdAfterF) : (stCmdPreP+str_preamble+strCmd+strLRC+strCmdAfterF);

			return strRet;
		}

		return null;

	}

	private String packageCommandSetBaudRate(int powerupLastPreCmd,String strCmd,String strBaudRate,int powerupLastFlwCmd){


		final String str_preamble="FF00FF00FF00";// 6 bytes (preamble always 6 bytes)
		String stCmdPreP="",strCmdAfterF="",strRet="";

		final int iFactor=20;

		int LoopOne=powerupLastPreCmd/iFactor;
		if(LoopOne>0){

			for(int i=0;i<LoopOne;i++){
				stCmdPreP+="KK";
			}

			LoopOne=powerupLastFlwCmd/iFactor;
			for(int i=0;i<LoopOne;i++){
				strCmdAfterF+="KK";
			}

			// The rate byte and the "03" are appended before the check byte is computed, so it
			// covers them.
			strCmd+=getBaudRateHex(strBaudRate);
			strCmd+="03";//EOT

			String strLRC=getLRC(strCmd);

			strRet=stCmdPreP+str_preamble+strCmd+strLRC+strCmdAfterF;

			return strRet;
		}

		return null;

	}

	/**
	 * XOR of all bytes of the hex string. For "02522203": 02^52 = 50, ^22 = 72, ^03 = 71, giving
	 * "71". A result below 0x10 is padded with a leading zero to two digits.
	 */
	private String getLRC(String strData){

		int ret=0x00;

		byte[] bytes = getByteArray(strData);

		// Starts from the first byte and XORs the rest in; an empty string has no first byte and
		// throws here.
		ret=(int)bytes[0];

		for (int i = 1; i < bytes.length; i++) {
			ret = (int)bytes[i] ^ ret;
		}

		// Masks to 0–255 so a negative byte still formats as two hex digits.
		return String.format("%02x", ret&0x000000ff);
	}

	private String getBaudRateHex(String strBaudRate){

    	final int sBaudRate_38400=0;// command environment

		int iBaudRate=sBaudRate_38400;

    	String sRate="0000";
    	byte btChannel=0x00;

		// 38400 maps to code 0; 19200, 9600, 4800 and 2400 map to codes 6, 5, 4 and 3; any other
		// string reaches the else branch and gets 5.
		if (strBaudRate.compareTo("38400") == 0) {
    		iBaudRate=0;
    	}else if (strBaudRate.compareTo("19200") == 0) {
    		iBaudRate=6;
    	}else if (strBaudRate.compareTo("9600") == 0) {
    		iBaudRate=5;
    	}else if (strBaudRate.compareTo("4800") == 0) {
    		iBaudRate=4;
    	}else if (strBaudRate.compareTo("2400") == 0) {
    		iBaudRate=3;
    	}else{
    		iBaudRate=5;// default = 9600
    	}


		// the shuttle channel bits are combined into the baud rate byte
		btChannel=(byte)(myCfgParams.getShuttleChannel());

		iBaudRate|=btChannel;

		sRate=String.format("%02x",(byte)iBaudRate);

		return sRate;
	}

	/**
	 * Null throws IllegalArgumentException. The array is sized to the string length but only the
	 * first length/2 bytes are filled; the rest stay zero, which leaves the XOR unchanged. An odd
	 * final digit is ignored.
	 */
	private byte[] getByteArray(String hexString) {

		if (hexString == null) {
			throw new IllegalArgumentException("this hexString must not be empty");
		}

		hexString = hexString.toLowerCase();
		final byte[] byteArray = new byte[hexString.length()];
		int i=0;
		byte dataHi,dataLo;

		for (i = 0; i < byteArray.length/2; i++) {
    	    // Character.digit returns -1 for a non-hex character, which the 0x0f mask turns into
    	    // 0xf.
    	    dataHi=(byte)(Character.digit(hexString.charAt(i * 2), 16)&0x0f);
    	    dataLo=(byte)(Character.digit(hexString.charAt(i * 2 + 1), 16)&0x0f);
    	    dataHi=(byte)((dataHi<<4)&(byte)0xf0);
    		byteArray[i] = (byte) (dataHi|dataLo);
		}
		return byteArray;
	}

}
