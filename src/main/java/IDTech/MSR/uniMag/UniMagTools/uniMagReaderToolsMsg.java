package IDTech.MSR.uniMag.UniMagTools;

/**
 * Messages from the firmware tool to its user.
 */
public interface uniMagReaderToolsMsg {
	/**
	 * 201 challenge received (data holds it), 202 refused, 203 no firmware file, 204 timeout, 205
	 * no challenge needed.
	 */
	public void onReceiveMsgChallengeResult(int result, byte[] data);

	/**
	 * Progress in percent, or the 1-based number of the block being sent.
	 */
	public void onReceiveMsgUpdateFirmwareProgress(int progress);

	/**
	 * 301 done; 302 to 308 failures.
	 */
	public void onReceiveMsgUpdateFirmwareResult(int result);
}
