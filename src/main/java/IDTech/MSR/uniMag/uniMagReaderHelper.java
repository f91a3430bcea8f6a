package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.wavParser;
import IDTech.MSR.uniMag.UniMagTools.wavParserMsgReceiver;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Works the reader for uniMagReader: its settings, CommandManage (powerup tone, commands, recording),
 * the wavParser that decodes the recording and DataManage that checks what it decodes. Reader
 * operations run in order on one command thread: CommandManage sleeps and waits for its audio
 * threads, and the parser thread that reports a reply must not be the one to restart them.
 */
public class uniMagReaderHelper implements wavParserMsgReceiver {

	/** Seconds between swipe timer ticks: the first keeps listening, the second gives the swipe up. */
	private static final int SWIPE_TIMEOUT = 30;

	private Context mContext = null;
	private StructConfigParameters myConfParams = new StructConfigParameters();
	private CommandManage mCmdManage = null;
	private DataManage mDataManage = null;
	private wavParser myWavParser = null;
	private UniMagLogFileHelper mLogFileHelper = null;
	/** A swipe was asked for; it starts when the reader is connected. */
	private volatile boolean mSwipeRequested = false;

	private ExecutorService mCmdThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "uniMagReaderCommand");
			t.setDaemon(true);
			return t;
		}
	});

	public uniMagReaderHelper(uniMagReaderMsg _callback, Context ctx) {
		mContext = ctx;
		mLogFileHelper = new UniMagLogFileHelper(ctx.getFilesDir().getPath());
		myWavParser = new wavParser();
		myWavParser.setMsgReceiver(this);
		myWavParser.setFrequenceAudio(myConfParams.getFrequenceInput());
		myWavParser.setParserSwitch(myConfParams.getWaveDirection());
		myWavParser.set__High(myConfParams.get__High());
		myWavParser.set__Low(myConfParams.get__Low());
		myWavParser.set_High(myConfParams.get_High());
		myWavParser.set_Low(myConfParams.get_Low());
		myWavParser.sethighThreshold(myConfParams.gethighThreshold());
		myWavParser.setlowThreshold(myConfParams.getlowThreshold());
		myWavParser.setdevice_Apm_Base(myConfParams.getdevice_Apm_Base());
		myWavParser.setMin(myConfParams.getMin());
		myWavParser.setMax(myConfParams.getMax());
		myWavParser.setSampleRate(myConfParams.getFrequenceInput());
		myWavParser.setBaudRate(myConfParams.getBaudRate());
		myWavParser.setPreAmbleFactor(myConfParams.getPreAmbleFactor());
		mDataManage = new DataManage(this, _callback);
		mCmdManage = new CommandManage(_callback, ctx);
		mCmdManage.setReaderHelper(this);
		mCmdManage.setConfigParams(myConfParams);
		mCmdManage.setWaveParser(myWavParser);
	}

	void runOnCmdThread(Runnable r) {
		mCmdThread.execute(r);
	}

	/**
	 * Powers the reader and listens for its reply; DataManage calls setConnected when it comes.
	 */
	public void toConnect() {
		runOnCmdThread(new Runnable() {
			public void run() {
				mCmdManage.connectUnimag(true);
			}
		});
	}

	public void setConnected() {
		runOnCmdThread(new Runnable() {
			public void run() {
				mCmdManage.cancelTimer();
				if (mSwipeRequested)
					mCmdManage.StartSwipeCard(SWIPE_TIMEOUT);
			}
		});
	}

	public void startSwipeCard() {
		mSwipeRequested = true;
		runOnCmdThread(new Runnable() {
			public void run() {
				if (StateMachine.connectedState)
					mCmdManage.StartSwipeCard(SWIPE_TIMEOUT);
			}
		});
	}

	public void stopSwipeCard() {
		mSwipeRequested = false;
		runOnCmdThread(new Runnable() {
			public void run() {
				mCmdManage.StopSwipeCard();
			}
		});
	}

	/**
	 * A card was read: the swipe is over.
	 */
	public void setSwiptedOkCard() {
		stopSwipeCard();
	}

	/**
	 * Stops commands, listening and the powerup tone; the next use connects again.
	 */
	public void release() {
		mSwipeRequested = false;
		runOnCmdThread(new Runnable() {
			public void run() {
				mCmdManage.cancelSendCommand();
				mCmdManage.cancelConnectUnimag(false);
				StateMachine.connectedState = false;
			}
		});
	}

	/**
	 * The firmware tool takes the reader over: this side goes quiet.
	 */
	public void screenOff() {
		release();
	}

	public void sendCommandSetBaudRate() {
		runOnCmdThread(new Runnable() {
			public void run() {
				mCmdManage.sendCommandSetBaudRate(true);
			}
		});
	}

	public void cancelCommandSetBaudRate() {
		runOnCmdThread(new Runnable() {
			public void run() {
				mCmdManage.cancelCommandSetBaudRate();
			}
		});
	}

	/**
	 * A command was answered: its timer stops and the reader goes back to its powerup tone.
	 */
	public void ReceiveCommandReturn() {
		runOnCmdThread(new Runnable() {
			public void run() {
				mCmdManage.cancelTimer();
				mCmdManage.continuePowerup();
			}
		});
	}

	/**
	 * Bytes the wavParser decoded from the recording.
	 */
	public void ProcessCommandReturn(byte[] cmdData) {
		mDataManage.ProcessCommandResult(cmdData);
	}

	/**
	 * Media volume to its maximum, so the powerup tone reaches the reader.
	 */
	public void toAdjustMediaVolume() {
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	public int getShuttleChannel() {
		return myConfParams.getShuttleChannel();
	}

	public String getInfoManufacture() {
		return Build.MANUFACTURER;
	}

	public StructConfigParameters getConfParams() {
		return myConfParams;
	}

	public void ShowVerboseLogInto(String tag, String message) {
		Log.v(tag, message);
	}

	public void WriteLogIntoFile(String strLogInfo) {
		mLogFileHelper.WriteLog(strLogInfo);
	}
}
