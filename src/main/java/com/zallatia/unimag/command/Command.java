package com.zallatia.unimag.command;

import com.zallatia.unimag.util.CommUtil;
import com.zallatia.unimag.util.Log;

import java.util.HashMap;

/**
 * <p>
 * A <em>command</em> represents the content of an exchange with the Device
 * (or the IDTech Product Simulator).
 * </p>
 * <p>
 * A <em>command</em> is responsible for compiling the command to be sent to
 * the Device (or the IDTech Product Simulator) and processing the response back.
 * </p>
 * 
 */
public abstract class Command {
	protected static final String LOG_TAG = "Command";

	public static String SET_BAUD_RATE = "02534101";
	public static String GET_VERSION = "02522203";
	public static String GET_SETTINGS = "02521f03";
	public static String GET_SERIAL_NUMBER = "02524E03";
	public static String GET_NEXT_KSN = "02525103";
	public static String DEFAULT_ALL_SETTING = "02531803";

	/**
	 * The base command string, empty by default.
	 */
	private String baseCommand = "";

	/**
	 * Stores the parameters (<em>key-value</em> pair) associated with this
	 * command.
	 */
	private HashMap<String, Object> parameterMap = new HashMap<String, Object>();

	/**
	 * Stores the response in byteArray format
	 */
	protected byte[] responseByteArray;

	/**
	 * default timeout value in millisecond
	 */
	private int defaultTimeoutInMilliseconds;

	/**
	 * indicate if the command should be using sender. Default is true
	 */
	protected boolean useSender = true;

	/**
	 * indicate if the command should be using receiver. Default is true
	 */
	protected boolean useReceiver = true;

	/**
	 * Read through the synchronized isPowerNeeded(). CommandExecutorTwo keeps the power tone
	 * playing during the command only when this is true.
	 */
	protected boolean powerNeeded = false;

	/**
	 * Create a command with base command and timeout value
	 * 
	 * @param inBaseCommand
	 *            the base command string
	 * @param inDefaultTimeoutInMilliseconds
	 *            timeout value in millisecond
	 */
	public Command(String inBaseCommand,
			int inDefaultTimeoutInMilliseconds) {
		this.baseCommand = inBaseCommand;
		this.defaultTimeoutInMilliseconds = inDefaultTimeoutInMilliseconds;
	}

	/**
	 * <p>
	 * Packages the base command into the string to be sent to the device.
	 * </p>
	 * 
	 * @return the packaged command string.
	 */
	public String createSendCommand() {
		// Always packages getBaseCommand(), so a subclass that overrides getBaseCommand changes
		// what is sent.
		return CommUtil.packageCommand(800,
				getBaseCommand(),
				6000);
	}

	/**
	 * <p>
	 * Adds a key-value pair that represents the parameter this command desires.
	 * A parameter is used to provide additional information to the command that
	 * the base command may not convey in order to achieve the desired response
	 * from this particular command.
	 * </p>
	 * 
	 * @param key
	 *            the parameter to associate with a value.
	 * @param value
	 *            the value of the parameter.
	 */
	public void addParameter(String key, Object value) {
		// Null keys are dropped without error. Null values are stored, as HashMap allows them.
		if (key != null) {
			this.parameterMap.put(key, value);
		}
	}

	/**
	 * <p>
	 * Clears any previously stored parameters and responses removes all
	 * parameters in order to reuse this instance.
	 * </p>
	 */
	public void reset() {
		// Both must be cleared so a reused instance carries no parameters or response from its
		// previous run.
		clearParameters();
		clearResponse();
	}

	/**
	 * <p>
	 * Checks whether the response byte[] is formatted correctly.
	 * </p>
	 * 
	 * 
	 * @return true if the response was formatted in the appropriate form, false
	 *         otherwise.
	 */
	public boolean isResponseFormatValid() {
		boolean isValidResponse = false;

		// Valid only when the response starts with ACK or NAK and the byte after the last 0x03
		// equals the LRC of the bytes from index 1 up to and including that 0x03. Example: for 06
		// 41 42 03 L the LRC is computed over 41 42 03 and compared with L.
		if (responseByteArray != null && responseByteArray.length > 0) {
			// Response must start with ACK (0x06) or NAK (0x15)
			if ((responseByteArray[0] == 6)
					|| (responseByteArray[0] == 21)) {
				int zero3Position = -1;

				// Find the last 0x03; the byte after it is the LRC
				for (int i = responseByteArray.length - 1; i >= 0; i--) {
					if (0x03 == responseByteArray[i]) {
						zero3Position = i;
						break;
					}
				}

				// Compute the LRC
				if (zero3Position > 0 && zero3Position + 1 <= responseByteArray.length) {
					byte[] dataByteArray = new byte[zero3Position];
					System.arraycopy(responseByteArray, 1, dataByteArray, 0,
							zero3Position);

					byte calculatedLRC = CommUtil.getLRC(dataByteArray);

					Log.d(LOG_TAG, "calculated LRC is [" + calculatedLRC + "]");

					// Stays 0xFF when nothing follows the 0x03, so a response without an LRC byte
					// passes only if the computed LRC is itself 0xFF.
					byte responseLRC = (byte) 0xFF;
					// Get the LRC from the response
					if (zero3Position + 1 < responseByteArray.length) {
						responseLRC = responseByteArray[zero3Position + 1];
						Log.d(LOG_TAG, "response LRC is [" + responseLRC + "]");
					} else {
						Log.d(LOG_TAG, "No response LRC");
					}

					// Compare the LRC
					if (calculatedLRC == responseLRC) {
						isValidResponse = true;
					}
				}
			}
		}
		return isValidResponse;
	}

	/**
	 * <p>
	 * Clears all the parameters.
	 * </p>
	 */
	public void clearParameters() {
		this.parameterMap.clear();
	}

	/**
	 * <p>
	 * Gets the base command for this command.
	 * </p>
	 * 
	 * @return the base command represented by this command.
	 */
	public String getBaseCommand() {
		return baseCommand;
	}

	/**
	 * gets the defaultTimeoutInMilliseconds
	 * 
	 * @return int the defaultTimeoutInMilliseconds
	 */
	public int getDefaultTimeoutInMilliseconds() {
		return defaultTimeoutInMilliseconds;
	}

	/**
	 * <p>
	 * Gets the data from the response packet.
	 * </p>
	 * 
	 * @return the real data in the response.
	 */

	public byte[] getRealData() {
		// Returns the whole response, framing bytes included. No data is extracted here.
		return getResponse();
	}

	/**
	 * Get the response byte[] after the command is executed successfully
	 * 
	 * @return byte[] the response byte array
	 */
	public byte[] getResponse() {
		return responseByteArray;
	}

	/**
	 * Get the response as a string after the command is executed successfully
	 * 
	 * @return String the response bytes as a string
	 */
	public String getResponseString() {
		// Requires a response to be set. After reset() or clearResponse() the array is null.
		return new String(responseByteArray);
	}

	/**
	 * Package protected method to set the response byte array
	 * 
	 * @param inByteArray
	 */
	void setResponse(byte[] inByteArray) {
		this.responseByteArray = inByteArray;
	}

	/**
	 * Both executors call this before starting their audio threads.
	 */
	void clearResponse() {
		this.responseByteArray = null;
	}

	/**
	 * indicate if we should use Receiver
	 * 
	 * @return boolean true if we should use receiver; otherwise, false
	 */
	public boolean toUseReceiver() {
		return this.useReceiver;
	}

	/**
	 * indicate if we should use sender
	 * 
	 * @return boolean true if we should use sender; otherwise, false
	 */
	public boolean toUseSender() {
		return this.useSender;
	}

	public synchronized boolean isPowerNeeded() {
		return this.powerNeeded;
	}

}
