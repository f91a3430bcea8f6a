package com.zallatia.unimag.command;

import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.parser.CommandWaveformParser;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.Log;

/**
 * <p>
 * Parses a <em>command</em> and executes the instructions specified by
 * the <em>command</em>.
 * </p>
 * 
 */
public class CommandExecutor {
	public static final String LOG_TAG = "Command";

	private ConfigParameter configParameter;

	/**
	 * <p>
	 * Creates a new instance of this <em>command executor</em>.
	 * </p>
	 * 
	 * @param configParameter 
	 * 			  the parameter set to be used to execute the command
	 */
	public CommandExecutor(ConfigParameter configParameter) {
		this.configParameter = configParameter;
	}

	/**
	 * <p>
	 * Sends the command as audio, records the response and sets the parsed
	 * response on this <em>command</em>.
	 * </p>
	 * 
	 * @param command
	 *            the command to execute.
	 * 
	 * @throws Exception
	 *             if the command could not be successfully executed.
	 */
	public void execute(Command command) throws Exception {
		if (command != null) {
			Log.i(LOG_TAG,
					"==> Executing command ["
							+ command.getClass().getName() + "]");

			command.clearResponse();

			Object commandMutex = new Object();
			Object responseMutex = new Object();

			CommandWaveformParser parser = new CommandWaveformParser(
					configParameter);
			
			ResponseReceiver receiver = new ResponseReceiver(
					configParameter, parser, responseMutex, commandMutex);
			receiver.initialize();
			Thread receiverThread = new Thread(receiver);

			// commandMutex is shared with the receiver. The sender notifies it after loading its
			// audio, and the receiver notifies it after reading enough to end playback. 500 ms is
			// the sender's pause after playing.
			CommandSender sender = new CommandSender(
					command.createSendCommand(),
					configParameter.getOutputFrequency(),
					configParameter.getOutputWaveDirection(),
					500,
					commandMutex);
			sender.initialze();
			Thread senderThread = new Thread(sender);

			AudioControl.setStillPlayingAudio(true);

			// The receiver must be ready before the command plays. The wait below blocks until
			// ResponseReceiver.run signals on responseMutex.
			//make sure that receiverThread has already started
			synchronized(responseMutex) {
				receiverThread.start();
				try {
					responseMutex.wait();
				} catch (InterruptedException e) {}
				
			}
			senderThread.start();

			// Wait for the audio to be read
			synchronized (responseMutex) {
				try {
					Log.d(LOG_TAG, "CommandExecutor waits for the audio to be read");
					// Ends when the receiver notifies after releasing the recorder, or after 3
					// minutes at most.
					responseMutex.wait(180000L);
				} catch (InterruptedException e) {}
			}
			
			byte[] responseData = parser.parseData();
			
			command.setResponse(responseData);

			// An invalid format is only logged. Callers must check isResponseFormatValid
			// themselves.
			boolean isFormarValid = command.isResponseFormatValid();
			Log.d(LOG_TAG, "Command Format Valid? [" + isFormarValid + "]");
		}
	}

	public void stop() {

	}
}
