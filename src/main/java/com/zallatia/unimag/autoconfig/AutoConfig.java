/*
 * Finds working audio-link settings for an attached reader by trial, on its own thread, and
 * reports them to a client. The constructor picks a ConfigHelper subclass by device manufacturer.
 * startAutoConfig either reports a saved configuration at once or starts the thread. run() raises
 * the volume and walks baud rates, then output and input frequencies drawn from the helper's
 * queues. For each combination it sets the baud rate, records while a power-up tone plays, parses
 * the waveform and sends a get-setting command. The first valid response is saved and reported,
 * otherwise null is reported, and any waiter on mutex is notified at the end.
 */
package com.zallatia.unimag.autoconfig;

import android.content.Context;
import android.os.Build;

import com.zallatia.unimag.command.Command;
import com.zallatia.unimag.command.CommandExecutor;
import com.zallatia.unimag.command.CommandSender;
import com.zallatia.unimag.command.impl.GetSettingCommand;
import com.zallatia.unimag.util.AudioControl;
import com.zallatia.unimag.util.AudioHelper;
import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.ConfigFileUtil;
import com.zallatia.unimag.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * This is class is to automatically config the connected Unimag, such as on
 * SAMSUNG tablets, and export the result into a file.
 */
public class AutoConfig extends Thread {
	public final static String LOG_TAG = "AutoConfig";
	private ConfigHelper configHelper;
	/**
	 * These defaults stay if the reflective lookup in the static block fails.
	 */
	private static String manufacturer = "Unknown Manufacturer";
	private static String model = "Unknown Model";
	/**
	 * Passed to each RecordThread and waited on twice per attempt: first for recording to be
	 * ready, then for the audio to be read.
	 */
	private Object recordMutex = new Object();
	private Object playMutex = new Object();
	private WaveformParser waveformParser;
	private Context context;
	/**
	 * Caller-supplied lock that run() notifies when it finishes; it may be null.
	 */
	private Object mutex;
	/**
	 * Cleared at the start of run() and set by safeStop(). Only the two frequency loops check it.
	 */
	private boolean askedToBeStopped = false;
	/**
	 * Static, so the newest constructor call replaces the client for every instance.
	 */
	private static AutoConfigClient client;

	static {

		try {
			// The Build fields are read by reflection. Both are static, so the Build instance
			// passed to get is ignored. Any of the three caught failures leaves the defaults in
			// place.
			Field f = Build.class.getField("MANUFACTURER");
			manufacturer = (String) f.get(new Build());
			f = Build.class.getField("MODEL");
			model = (String) f.get(new Build());
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public AutoConfig(AutoConfigClient client, Context context,
			Object mutex) {
		AutoConfig.client = client;
		this.context = context;
		this.mutex = mutex;
		// Matching ignores case. A null manufacturer, or one not listed, gets the base
		// ConfigHelper.
		if (manufacturer != null) {
			if (manufacturer.equalsIgnoreCase("Samsung")) {
				configHelper = new SamsungConfigHelper(manufacturer, model);
			} else if (manufacturer.equalsIgnoreCase("LGE")) {
				configHelper = new LGEConfigHelper(manufacturer, model);
			} else if (manufacturer.equalsIgnoreCase("Motorola")) {
				configHelper = new MotorolaConfigHelper(manufacturer, model);
			} else if (manufacturer.equalsIgnoreCase("Toshiba")) {
				configHelper = new ToshibaConfigHelper(manufacturer, model);
			} else {
				configHelper = new ConfigHelper(manufacturer, model);
			}
		} else {
			configHelper = new ConfigHelper(manufacturer, model);
		}
		setName("AutoConfig");
	}

	/**
	 * Get the saved auto config from the local config file.
	 * 
	 * @return The existing auto config (ConfigParameter), or null is no auto
	 *         config is found.
	 */
	public ConfigParameter getSavedConfig() {
		return ConfigFileUtil.getConfigFromSavedFile(context);
	}

	/**
	 * Start auto config.
	 * 
	 * @param overWriteSavedConfig
	 *            If true, do an auto config even if an auto config file is
	 *            found in the local storage.
	 */
	public void startAutoConfig(boolean overWriteSavedConfig) {
		// With a saved config, the client is called back on the caller's thread and the thread is
		// never started, so mutex is not notified.
		if (overWriteSavedConfig == false) {
			ConfigParameter config = ConfigFileUtil
					.getConfigFromSavedFile(context);
			if (config != null) {
				client.reportConfig(config);
				return;
			}
		}
		start();
	}

	@Override
	public void run() {
		// Clears any stop request made before start().
		askedToBeStopped = false;
		AudioHelper audioHelper = null;
		try {
			audioHelper = new AudioHelper(context);
		} catch (InvalidParameterException e) {
		}
		// If AudioHelper can't be built, nothing is configured and null is reported.
		if (audioHelper != null) {
			// The volume is raised for the whole search and restored after configUniMag returns.
			audioHelper.setVolume();
			configUniMag();
			audioHelper.resetVolume();
		} else {
			client.reportConfig(null);
		}
		// notify the calling thread
		Log.d("AutoConfig",
				"MainThread is done. Notify the calling thread.");
		if (mutex != null) {
			// notifyAll needs the monitor, hence the synchronized block.
			synchronized (mutex) {
				try {
					mutex.notifyAll();
				} catch (IllegalMonitorStateException e) {
				}
			}
		}
	}

	private void configUniMag() {
		Log.i(LOG_TAG, "Start to configure " + model + " by " + manufacturer);
		int lastBaudRate = 0;
		int lastOutputFrequency = 0;
		String strCmdToSend = null;

		// One baud rate per pass. getNextBaudRate returning 0 means every rate has been tried
		// without success, so null is reported.
		for (;;) {
			int baudRate = configHelper.getNextBaudRate();
			if (baudRate == 0) {
				client.reportConfig(null);
				Log.d("AutoConfig",
						"MainThread completes processing audio data");
				return;
			}
			Log.i(LOG_TAG, "AutoConfig: Trying baud rate [" + baudRate + "]");
			// The set-baud-rate command string is built once per baud rate and reused for every
			// output frequency.
			strCmdToSend = CommUtil
					.packageCommandSetBaudRate(200, "02534101",
							Integer.toString(baudRate),
							50000);
			for (;;) {
				int outputFrequency = configHelper.getNextOutputFreuqncy();
				// Refilling both queues lets the next baud rate try every frequency again. A stop
				// request only ends these inner loops. Each later baud rate also breaks out here
				// until the rates run out and null is reported.
				if (outputFrequency <= 0 || askedToBeStopped) {
					configHelper.populateInputFrequencyQueue();
					configHelper.populateOutputFrequencyQueue();
					break;
				}
				Log.i(LOG_TAG, "Trying with Output Frequency = ["
						+ outputFrequency + "]");

				// In case consecutive same baud rates and output
				// frequencies are passed in, no need to set BaudRate.
				boolean sameConfig = false;
				// Skips resending the baud-rate command when the pair matches the last one sent,
				// for example the same baud rate and output frequency twice in a row.
				if (baudRate == lastBaudRate
						&& outputFrequency == lastOutputFrequency) {
					sameConfig = true;
				}
				if (!sameConfig) {
					// The same command is sent twice, with the third argument 0 and then 1.
					CommandSender NTSender0 = new CommandSender(strCmdToSend,
							outputFrequency, 0, 500, null);
					CommandSender NTSender1 = new CommandSender(strCmdToSend,
							outputFrequency, 1, 500, null);
					Log.i(LOG_TAG, "AutoConfig: Setting baud rate [" + baudRate
							+ "] using output frequency [" + outputFrequency
							+ "]");

					try {

						NTSender0.initialze();
						NTSender0.executeCommand();

						NTSender1.initialze();
						NTSender1.executeCommand();
					} catch (Exception e) {
						Log.w(LOG_TAG, e.getMessage());
					} finally {
						// Recorded even if sending threw, so a failed pair is not resent on an
						// immediate repeat.
						lastBaudRate = baudRate;
						lastOutputFrequency = outputFrequency;
					}
				}

				try {
					// If the parser cannot be built, this baud rate is dropped: both queues are
					// refilled and the output loop ends.
					waveformParser = new WaveformParser(manufacturer, model,
							configHelper);
				} catch (InvalidParameterException e) {
					Log.w(LOG_TAG, e.getMessage());
					configHelper.populateInputFrequencyQueue();
					configHelper.populateOutputFrequencyQueue();
					break;
				}
				for (;;) {
					int inputFrequency = configHelper.getNextInputFrequency();
					if (inputFrequency <= 0 || askedToBeStopped) {
						break;
					}
					Log.i(LOG_TAG, "Trying with Output Frequency = ["
							+ outputFrequency + "]");
					Log.i(LOG_TAG, "Trying with Input Frequency  = ["
							+ inputFrequency + "]");
						
					client.reportProgress(configHelper.getCurrentExecutionPercent());

					// Start a RecordThread thread
					RecordThread recordThread = new RecordThread(
							waveformParser, recordMutex, playMutex,
							configHelper);
					try {
						recordThread.initializeAudioRecord(inputFrequency);
						Log.v(LOG_TAG,
								"MainThread starts the RecordThread and waits for RecordThread to initialize");
						// Wait for the RecordThread to set up the AudioRecord
						synchronized (recordMutex) {
							// The lock is taken before the record thread starts, so its notify
							// cannot arrive before wait() releases the lock.
							new Thread(recordThread).start();
							try {
								recordMutex.wait();
							} catch (InterruptedException e) {
							}
						}
						AudioControl.setStillPlayingAudio(true);
						Log.v(LOG_TAG, "MainThread starts the PlayThread");
						PowerUpThread playThread = new PowerUpThread(
								playMutex, CommUtil.PowerUpFrequency.PowerupWith2_4K,
								configHelper);
						playThread.initializeAudioTrack(outputFrequency);
						new Thread(playThread).start();

						synchronized (recordMutex) {
							try {
								Log.d(LOG_TAG,
										"MainThread waits for the audio to be read");
								// Waits up to 180000 ms for the recording to finish. A timeout
								// also falls through to parseData.
								recordMutex.wait(180000L);// 3 minutes
							} catch (InterruptedException e) {
								Log.d(LOG_TAG,
										"MainThread is notified. Start to process read audio");
							}
						}
						client.reportCurrentTestingConfig(configHelper
								.getCurrentConfigParameter());

						boolean found = waveformParser.parseData();
						if (found) {
							Command command = new GetSettingCommand();
							// Tries wave direction 1 then 0, two attempts each, so at most four
							// get-setting commands. The short loop ends when it reaches -1.
							for (short waveDirectionBitMask = 1; waveDirectionBitMask >= 0; waveDirectionBitMask--) {
								// first try 1 then try 0

								configHelper
										.setCurrentOutputWaveDirection(waveDirectionBitMask);
								for (int trialNumber = 0; trialNumber < 2; trialNumber++) {
									CommandExecutor commandExecutor = new CommandExecutor(
											configHelper
													.getCurrentConfigParameter());
									// The same command object is reused, so reset() runs before
									// each attempt.
									command.reset();
									Log.w(LOG_TAG, "Testing wave direction ["
											+ waveDirectionBitMask
											+ "] --> Try # [" + (trialNumber + 1)
											+ "]");
									commandExecutor.execute(command);
									byte[] response = command.getResponse();
									if (response != null) {
										// Only a response in valid format counts. The config is
										// saved, a failed save is ignored, and the config is still
										// reported.
										if (command.isResponseFormatValid()) {

											Log.w(LOG_TAG, "Found result - ["
													+ new String(response)
													+ "]");

											try {
												// save the config to a file
												ConfigFileUtil
														.saveConfigToFile(
																context,
																configHelper
																		.getCurrentConfigParameter());
											} catch (IOException e) {
											}

											client.reportConfig(configHelper
													.getCurrentConfigParameter());

											return;
										} else {
											Log.w(LOG_TAG, "Incorrect Format - ");
											commandExecutor.stop();											
										}
									} else {
										commandExecutor.stop();
										Log.w(LOG_TAG,
												"No Response from Send GetSetting command");
									}
								}
							}
						}
					} catch (ConfigMinorAdjustmentException cmae) {
						// A minor adjustment or invalid parameter moves on to the next input
						// frequency.
						AudioControl.setStillPlayingAudio(true);
						Log.d(LOG_TAG, cmae.getMessage());
					} catch (InvalidParameterException ipe) {
						AudioControl.setStillPlayingAudio(true);
						Log.d(LOG_TAG, ipe.getMessage());
					} catch (ConfigRetryException cre) {
						// When an output frequency is set but no input frequency is current, the
						// input queue is refilled. The same output frequency is then tried across
						// every input frequency again.
						if (configHelper.getCurrentOutputFrequency() != 0
								&& configHelper.getCurrentInputFrequency() == 0) {
							Log.d(LOG_TAG, cre.getMessage());
							configHelper.populateInputFrequencyQueue();
						}
						AudioControl.setStillPlayingAudio(true);
					} catch(Exception e){
						// Any other failure ends the search and reports null.
						Log.e(LOG_TAG, "AutoConfig.run() (catch): " + e.getMessage());
						client.reportConfig(null);
						return;
					}
				}
			}
		}
	}

	/**
	 * Set the AutoConfig to safely stop AutoConfig if it is currently
	 * running. It may not wind down right away because it waits for data to
	 * be processed and for a read to time out and then stop.
	 */
	public void safeStop() {
		askedToBeStopped = true;
	}

	/**
	 * Get the manufacturer, such as SAMSUNG, Google, etc.
	 */
	public static String getManufacturer() {
		return manufacturer;
	}

	/**
	 * Get the tablet model, such as Nexus 7, Galaxy Note 2, etc.
	 */
	public static String getModel() {
		return model;
	}

}
