/*
 * Drives uniMagReader with CardReaderStandIn and collects what reaches the listener's card-data
 * callback in a queue that the tests poll with timeouts. Before each test the reader connects and
 * starts a swipe. After each test it is released, and the test waits for the shared
 * StateMachine.connectedState to clear so that the next test does not begin while that state still
 * reads connected.
 */
package IDTech.MSR.uniMag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.device.CardReaderStandIn;
import standin.device.ShadowLineIn;

/**
 * DataManage's checks on what the reader sends, through uniMagReader and its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowLineIn.class)
public class ReaderFramesTest {
    /**
     * Both tracks as a swipe carries them; the listener is expected to get these bytes with a
     * carriage return added.
     */
    private static final String TRACKS = "%B4111111111111111^DOE/JOHN^2912101?;4111111111111111=2912101?";

    /**
     * Filled from the reader's callback and drained by the test, so a blocking queue is used and
     * each poll can wait for a late delivery.
     */
    private final LinkedBlockingQueue<byte[]> cards = new LinkedBlockingQueue<byte[]>();
    private uniMagReader reader;
    private CardReaderStandIn cardReader;

    @Before
    public void connectAndListen() throws Exception {
        reader = new uniMagReader(new uniMagReaderMsg() {
            public void onReceiveMsgCommandResult(int msgCommandId, byte[] data) {
            }

            public void onReceiveMsgCardData(byte flag, byte[] cardData) {
                // Every card delivered in these tests is expected with flag 0.
                assertEquals(0, flag);
                cards.add(cardData);
            }
        }, RuntimeEnvironment.getApplication());
        cardReader = new CardReaderStandIn(reader);
        reader.connect();
        reader.startSwipeCard();
    }

    @After
    public void release() throws Exception {
        reader.release();
        // Up to 100 rounds of 50 ms give the release up to five seconds to clear connectedState;
        // the loop ends at once if it is already false.
        for (int i = 0; i < 100 && StateMachine.connectedState; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void plainSwipeAfterPowerupReplyReachesListener() throws Exception {
        cardReader.swipe(TRACKS).join();
        // A poll that times out returns null, and the array comparison then fails.
        assertArrayEquals((TRACKS + "\r").getBytes(StandardCharsets.US_ASCII), cards.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void plainSwipeWithoutEndingCrIsDropped() throws Exception {
        // A frame that starts with a NUL byte and has no ending carriage return; the half-second
        // poll shows the listener got nothing, and the swipe after it shows the reader still
        // delivers a proper frame after dropping one.
        byte[] misread = ("\0" + TRACKS).getBytes(StandardCharsets.US_ASCII);
        cardReader.send(misread).join();
        assertNull(cards.poll(500, TimeUnit.MILLISECONDS));
        cardReader.swipe(TRACKS).join();
        assertArrayEquals((TRACKS + "\r").getBytes(StandardCharsets.US_ASCII), cards.poll(5, TimeUnit.SECONDS));
    }
}
