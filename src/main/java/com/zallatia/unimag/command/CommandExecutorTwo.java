package com.zallatia.unimag.command;

import com.zallatia.unimag.autoconfig.ConfigParameter;
import com.zallatia.unimag.parser.CommandWaveformParserTwo;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * Parses a <em>command</em> and executes the instructions specified by the
 * <em>command</em>.
 * </p>
 * 
 */
public class CommandExecutorTwo {
	public static final String LOG_TAG = "Command";

	CommandWaveformParserTwo parser = null;

	private ConfigParameter configParameter;

	private Lock executeLock = new ReentrantLock();

	/**
	 * <p>
	 * Creates a new instance of this <em>command executor</em>.
	 * </p>
	 * 
	 * @param configParameter
	 *            the parameter set to be used to execute the command
	 */
	public CommandExecutorTwo(ConfigParameter configParameter) {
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
			// Ends any earlier run first: clears the shared playing flag so its loops exit, and
			// stops its parser.
			stop();

			command.clearResponse();
			
			// Serializes executions on this instance.
			executeLock.lock();
			PowerSupplier powerSupplier = null;
			try {
			// PowerSupplier is a singleton, so only the frequencies from its first creation take
			// effect.
			powerSupplier = PowerSupplier.getInstanace(
					configParameter.getOutputFrequency(),
					CommUtil.PowerUpFrequency.PowerupWith2K);
			
			// A power tone left running by an earlier command is stopped when this one does not
			// need power.
			if (command.isPowerNeeded()) {
				powerSupplier.start();
			} else {
				powerSupplier.stop();
			}

			Log.i(LOG_TAG,
					"==> Executing command ["
							+ command.getClass().getName() + "]");

			parser = new CommandWaveformParserTwo(configParameter);

			Thread receiverThread = null;
			// Commands can opt out of sending or receiving, and the matching thread is then never
			// created.
			if (command.toUseReceiver()) {
				ResponseReceiverTwo receiver = new ResponseReceiverTwo(
						configParameter, parser);
				receiver.initialize();
				receiverThread = new Thread(receiver);
				receiverThread.setName("CommandExecutor.Receiver");
			}

			Thread senderThread = null;
			if (command.toUseSender()) {
				CommandSenderTwo sender = new CommandSenderTwo(command,
						configParameter.getOutputFrequency(),
						configParameter.getOutputWaveDirection());
				sender.initialze();
				senderThread = new Thread(sender);
				senderThread.setName("CommandExecutor.Sender");
			}

			AudioControl.setStillPlayingAudio(true);

			if (receiverThread != null) {
				receiverThread.start();
			}

			if (senderThread != null) {
				senderThread.start();
			}

			// Runs on the calling thread while the receiver feeds the same parser. Its result
			// becomes the response.
			byte[] responseData = parser.parseData();

			command.setResponse(responseData);
			boolean isFormarValid = command.isResponseFormatValid();
			Log.d(LOG_TAG, "Command Format Valid? [" + isFormarValid + "]");
			
			} finally {
			// Power is stopped after every command, including one that needed it.
			if (powerSupplier != null) {
				powerSupplier.stop();
			}

			executeLock.unlock();
			}
			System.gc();
		}
	}

	public void stop() {
		AudioControl.setStillPlayingAudio(false);
		
		if (parser != null) {
			parser.stop();
		}

		if(executeLock != null && executeLock.tryLock()) {
			executeLock.unlock();
		}
	}
}
