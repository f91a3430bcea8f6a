// Stand-in for the card reader on the headphone jack, which can't be had here. It plays the
// reader's side at the point where the project's wavParser hands what it decoded from the jack to
// uniMagReaderHelper.ProcessCommandReturn, on a background thread of its own as the parser's is:
// when the app powers the reader up (uniMagReader.connect) it answers with the reader's
// identification, "IDTSPPMSR" and CR (what AutoConfig's WaveformParser expects after a powerup tone),
// and once the app listens for a swipe (uniMagReader.startSwipeCard) it sends the card as the reader
// decodes it: flag byte 0 (plain tracks), the track text, CR. DataManage's checks, uniMagReaderMsg
// and the app's swipe code then run as they are. The recording itself hears silence (ShadowLineIn).
package standin.device;

import IDTech.MSR.uniMag.StateMachine;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderHelper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

public class CardReaderStandIn {

    private static final byte[] POWERUP_REPLY = "IDTSPPMSR\r".getBytes(StandardCharsets.US_ASCII);
    /** How long a swipe waits for the app to power the reader and listen. */
    private static final long WAIT_MS = 10000;

    private final uniMagReaderHelper helper;

    /**
     * Plugs into a uniMagReader, or into the reader an object keeps in a field (the app's
     * SwipeControllerSingleton). The helper is read the way uniMagSDKToolsHelper reads it.
     */
    public CardReaderStandIn(Object readerOrOwner) throws ReflectiveOperationException {
        Object reader = readerOrOwner;
        for (Field f : readerOrOwner.getClass().getDeclaredFields()) {
            if (f.getType() == uniMagReader.class) {
                f.setAccessible(true);
                reader = f.get(readerOrOwner);
            }
        }
        Field f = uniMagReader.class.getDeclaredField("myUniMagReaderHelper");
        f.setAccessible(true);
        helper = (uniMagReaderHelper) f.get(reader);
    }

    /**
     * Swipes a card with these tracks, e.g. "%B4111111111111111^DOE/JOHN^2912101?;4111111111111111=2912101?".
     */
    public Thread swipe(String tracks) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0);
        frame.writeBytes(tracks.getBytes(StandardCharsets.US_ASCII));
        frame.write('\r');
        return send(frame.toByteArray());
    }

    /**
     * Sends bytes as the reader's decoded swipe, e.g. a misread one. Returns the reader's thread,
     * which ends once the bytes are handed over, or after WAIT_MS if nobody listened.
     */
    public Thread send(final byte[] decoded) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                long end = System.currentTimeMillis() + WAIT_MS;
                while (System.currentTimeMillis() < end) {
                    // Only these two command states get a reply; the powerup reply is sent again
                    // every 20 ms for as long as the state stays on 1.
                    if (StateMachine.commandID == 1) {
                        helper.ProcessCommandReturn(POWERUP_REPLY);
                    } else if (StateMachine.commandID == 8) {
                        helper.ProcessCommandReturn(decoded);
                        return;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CardReaderStandIn");
        t.start();
        return t;
    }
}
