/*
 * Thin front for uniMagReaderHelper. Each call hands off to the helper, which queues the work on
 * its command thread, so a call returns before the reader acts.
 */
package IDTech.MSR.uniMag;

import android.content.Context;

/**
 * The card reader on the headphone jack. Every operation returns at once; the reader's messages
 * come to the listener on the reader's parser thread.
 */
public class uniMagReader {

	/**
	 * Created once per reader in the constructor; it holds the listener and the Context.
	 */
	private uniMagReaderHelper myUniMagReaderHelper = null;

	public uniMagReader(uniMagReaderMsg listener, Context context) {
		myUniMagReaderHelper = new uniMagReaderHelper(listener, context);
	}

	/**
	 * Powers the reader and waits for its reply.
	 */
	public void connect() {
		myUniMagReaderHelper.toConnect();
	}

	/**
	 * Listens for one swipe, from when the reader is connected.
	 */
	public void startSwipeCard() {
		myUniMagReaderHelper.startSwipeCard();
	}

	public void stopSwipeCard() {
		myUniMagReaderHelper.stopSwipeCard();
	}

	/**
	 * Stops listening and powering the reader; connect() starts over.
	 */
	public void release() {
		myUniMagReaderHelper.release();
	}
}
