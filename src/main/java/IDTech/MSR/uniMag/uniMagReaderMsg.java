package IDTech.MSR.uniMag;

/**
 * Messages from the reader to its user. Both are called on the reader's parser thread.
 */
public interface uniMagReaderMsg {
	/**
	 * The reply to a reader command; msgCommandId is DataManage's message id for it.
	 */
	public void onReceiveMsgCommandResult(int msgCommandId, byte[] data);

	/**
	 * A swiped card. flag is the reader's first byte: with bit 2 clear the data is plain track text
	 * ending in CR, with bit 2 set an STX...ETX encrypted frame.
	 */
	public void onReceiveMsgCardData(byte flag, byte[] cardData);
}
