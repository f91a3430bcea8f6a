package IDTech.MSR.uniMag;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Retries and timeouts for the reader's current StateMachine command. Each tick retries the command
 * until the try count is reached; the next tick gives it up. uniMagReaderMsg has no timeout message,
 * so a given-up command is only cancelled.
 */
public class TimerManageAll {

	private Timer mTimoutTimer = null;
	private CommandManage commandManage = null;

	private int _nTry2Check = 0;
	private int _nTry2CheckMaxTimers = 2;

	public TimerManageAll(CommandManage _CM, uniMagReaderMsg _callback) {
		commandManage = _CM;
	}

	/**
	 * The first tick comes after 4 s, then every 5 s.
	 */
	public void startTimerCheck(int tryTimes) {
		_nTry2CheckMaxTimers = tryTimes;
		startTimer(4000, 5000);
	}

	public void startTimerCheck(int tryTimes, int delays) {
		_nTry2CheckMaxTimers = tryTimes;
		startTimer(delays, delays);
	}

	public synchronized void stopTimer() {
		_nTry2Check = 0;
		if (mTimoutTimer != null) {
			mTimoutTimer.cancel();
			mTimoutTimer = null;
		}
	}

	private synchronized void startTimer(int delay, int period) {
		stopTimer();
		mTimoutTimer = new Timer(true);
		mTimoutTimer.schedule(new TimerTaskManage(), delay, period);
	}

	/**
	 * Each tick is handed to the reader helper's command thread, which runs the reader's other
	 * operations, so CommandManage is never driven from two threads at once.
	 */
	private class TimerTaskManage extends TimerTask {
		private final Timer timer = mTimoutTimer;

		@Override
		public void run() {
			commandManage.mReaderHelper.runOnCmdThread(new Runnable() {
				public void run() {
					if (timer != mTimoutTimer) { // stopped or started again since this tick
						return;
					} else if (StateMachine.commandID == 0) { // nothing pending any more
						stopTimer();
					} else if (_nTry2Check < _nTry2CheckMaxTimers) {
						_nTry2Check++;
						ProcessTryAgain();
					} else {
						ProcessTimeout();
					}
				}
			});
		}
	}

	private void ProcessTryAgain() {
		switch (StateMachine.commandID) {
		case 1: // connect: powerup again, this time raising the media volume
			commandManage.connectUnimag(false);
			break;
		case 2: // set baud rate, unless the reader has taken it
			if (!StateMachine.setBaudRateState) {
				commandManage.cancelCommandSetBaudRate();
				commandManage.sendCommandSetBaudRate(false);
			}
			break;
		case 8: // a swipe has nothing to resend: keep listening until the next tick
			break;
		case 10:
			commandManage.sendCommandHealthCheck(false);
			break;
		default: // the other commands are sent again
			commandManage.sendCommandByString(false);
			break;
		}
	}

	private void ProcessTimeout() {
		switch (StateMachine.commandID) {
		case 1:
			commandManage.cancelConnectUnimag(false);
			break;
		case 2:
			stopTimer();
			commandManage.cancelCommandSetBaudRate();
			break;
		case 8:
			commandManage.StopSwipeCard();
			break;
		default:
			stopTimer();
			commandManage.cancelSendCommand();
			break;
		}
	}
}
