/*
 * Every method locks the instance; get never waits for data, so the parser thread must poll and
 * treat null as empty.
 */
package IDTech.MSR.uniMag.UniMagTools;

import java.util.LinkedList;

/**
 * First-in first-out queue of sample blocks between the recording thread and the parser thread.
 */
public class UniMagBufferWithThreadSafe {
	private final LinkedList<short[]> mBlocks = new LinkedList<short[]>();

	public synchronized void put(short[] data) {
		mBlocks.addLast(data);
	}

	/**
	 * The oldest block, or null when none is waiting.
	 */
	public synchronized short[] get() {
		return mBlocks.pollFirst();
	}
}
