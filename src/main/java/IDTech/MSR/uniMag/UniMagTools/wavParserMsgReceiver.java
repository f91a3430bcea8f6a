/*
 * One sentence per method: log text goes to a file, and decoded bytes go to command handling.
 */
package IDTech.MSR.uniMag.UniMagTools;

/**
 * Where a wavParser sends its log lines and the bytes it decodes: the reader's helper or the
 * firmware tool's.
 */
public interface wavParserMsgReceiver {
	public void WriteLogIntoFile(String strLogInfo);

	public void ProcessCommandReturn(byte[] cmdData);
}
