/*
 * Drives retries and timeouts for reader commands with a repeating java.util.Timer. A start call
 * resets the try counter and schedules TimerTaskManage. On each tick, while the counter is below
 * the maximum, ProcessTryAgain cancels and re-sends the command selected by
 * StateMachine.commandID. Once the maximum is reached, ProcessTimeout cancels it, stops the timer
 * and reports failure through the callback or CommandManage. Ticks run on the Timer's own
 * background thread, so the re-send sleeps and the callbacks happen there, and retrying continues
 * until stopTimer is called.
 */
package IDTech.MSR.uniMag.UniMagTools;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManageAll {

	private Timer mTimoutTimer = null;
	private CommandManage commandManage = null;

	private int _nTry2Check = 0;
	/**
	 * Number of retry ticks allowed before a timeout; each startTimerCheck call replaces it.
	 */
	private int _nTry2CheckMaxTimers = 2;
	private uniMagReaderToolsMsg _cbMagReaderMsg = null;
	
	public TimerManageAll(CommandManage _CM,uniMagReaderToolsMsg _callback)
	{
		commandManage = _CM;
		_cbMagReaderMsg = _callback;
	}

	/**
	 * The first tick comes after 4 s, then one every 5 s. With tryTimes 2, the ticks at 4 s and 9
	 * s retry, and the tick at 14 s times out.
	 */
	public void startTimerCheck(int tryTimes)
	{
		_nTry2CheckMaxTimers = tryTimes;
		startTimer(4000, 5000);
	}	

	/**
	 * Uses the same value for the first delay and the period. With delays 1000 and tryTimes 3, the
	 * timeout comes on the fourth tick, at 4 s.
	 */
	public void startTimerCheck(int tryTimes, int delays)
	{
		_nTry2CheckMaxTimers = tryTimes;
		startTimer(delays, delays);
	}

	/**
	 * Also resets the try counter. Cancelling the Timer from inside a tick is allowed: that tick
	 * finishes, and no later ones run.
	 */
	public void stopTimer()
	{
		_nTry2Check = 0;
		//Close timer if exist
		if (mTimoutTimer != null)
		{
			mTimoutTimer.cancel();
			mTimoutTimer = null;
		}
	}
	/**
	 * Private: Timer Timeout Handler Init.
	 */
	private void startTimer(int delay,int period)
    {
        _nTry2Check = 0;
        // An existing timer is cancelled first, so restarting replaces the old schedule instead of
        // adding a second one. After stopTimer the field is null, so the inner check always
        // succeeds.
        if (mTimoutTimer == null)
        {
        mTimoutTimer = new Timer();
        mTimoutTimer.schedule(new TimerTaskManage(), delay, period);
        }else
        {
        	stopTimer();
        	if (mTimoutTimer == null)
            {
            mTimoutTimer = new Timer();
            mTimoutTimer.schedule(new TimerTaskManage(), delay, period);
            }
        }
    }	
	
    private class TimerTaskManage extends TimerTask {
        @Override
        public void run()
        {
        	// The null checks skip work on a tick that races with stopTimer clearing the field.
        	if (_nTry2Check < _nTry2CheckMaxTimers)
            {
                if (mTimoutTimer != null)
                {
                    //re-asking
                	ProcessTryAgain();                	
                	_nTry2Check ++;
                }
            }else if(_nTry2Check >= _nTry2CheckMaxTimers)
            {
            	if (mTimoutTimer != null)
                {
            		ProcessTimeout();
                }

            }
        }
    }    
    

    private void ProcessTryAgain()
    {
        // Each listed case cancels the pending send, waits 300 ms on the timer thread, then
        // re-sends. For ID 6, the retry is skipped when StateMachine.setBaudRateState is already
        // true, but the tick still counts as a try. Any unlisted ID stops the timer outright.
        switch (StateMachine.commandID)
        {
                
        case 6:   //set baud rate
            if (!StateMachine.setBaudRateState)
            {
                commandManage.cancelCommandSetBaudRate();
                try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                commandManage.sendCommandSetBaudRate(false);
            }
            
            break;

        case 7:   //get firmware version
            commandManage.cancelSendCommand();
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            commandManage.sendCommandGetVersion(false);
            break;
        case 8:   //download BIN block
            commandManage.cancelSendCommand();
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            commandManage.sendCommandDownloadBINBlock(null,false);
            break;
        case 9:   //end download BIN block
        	commandManage.cancelSendCommand();
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            commandManage.sendCommandEndDownloadBINBlock(null,false);
            break;
        case 10:   //get challenge
        	commandManage.cancelSendCommand();
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            commandManage.sendCommandGetChallenge(false);
            break;            
        case 11:   //enter bootloader mode
        	commandManage.cancelSendCommand();
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            commandManage.sendCommandEnterBootloadMode(null,false);
            break;            
        default:
        	//Stop Timer
        	if (mTimoutTimer != null)
	        {
        		commandManage.cancelSendCommand();
            	stopTimer();
	        }
        	_nTry2Check = 0;
        	break;
        }
    }
	
    
    /**
     * Each listed case stops the timer and clears the counter before reporting, so no further
     * ticks follow. IDs 6, 7 and 10 report 204 with a null payload through
     * onReceiveMsgChallengeResult. ID 8 reports 305 both to the callback and to msgCommandTimeout,
     * 9 reports only to msgCommandTimeout, and 11 only to the callback. An unlisted ID does
     * nothing, so the timer calls this method again on every later tick.
     */
    private void ProcessTimeout()
    {
        switch (StateMachine.commandID)
        {
                
        case 6:   //set baud rate
            if (mTimoutTimer != null)
            {
            	commandManage.cancelCommandSetBaudRate();
            	
            	stopTimer();
            }
            _nTry2Check = 0;
            _cbMagReaderMsg.onReceiveMsgChallengeResult(204,null);
            break;
        case 7:   //get firmware version
            if (mTimoutTimer != null)
            {
            	commandManage.cancelSendCommand();
            	stopTimer();
            }
            _nTry2Check = 0;
            _cbMagReaderMsg.onReceiveMsgChallengeResult(204,null);
            break;
        case 8:   //download BIN block
            if (mTimoutTimer != null)
            {
            	commandManage.cancelSendCommand();
            	stopTimer();
            }
            _nTry2Check = 0;
            
            _cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(305);
            
            commandManage.msgCommandTimeout(8,305);
            break;
        case 9:   //end download BIN block
            if (mTimoutTimer != null)
            {
            	commandManage.cancelSendCommand();
            	stopTimer();
            }
            _nTry2Check = 0;
            commandManage.msgCommandTimeout(9,305);
            break;
        case 10:   //get challenge
            if (mTimoutTimer != null)
            {
            	commandManage.cancelSendCommand();
            	stopTimer();
            }
            _nTry2Check = 0;
            _cbMagReaderMsg.onReceiveMsgChallengeResult(204,null);
            break;
        case 11:   //enter bootloader mode
            if (mTimoutTimer != null)
            {
            	commandManage.cancelSendCommand();
            	stopTimer();
            }
            _nTry2Check = 0;
            _cbMagReaderMsg.onReceiveMsgUpdateFirmwareResult(305);
            break;
        default:
        	break;
        }

    }
}
