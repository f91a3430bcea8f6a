/*
 * Builds a short wave from pairs of sample value and run length and hands it to the wavParser the
 * reader creates. It checks only that the parse returns within five seconds, not what it decodes.
 * The parser is reached by reflection through uniMagReader's private fields myUniMagReaderHelper
 * and myWavParser, so renaming either field breaks this test.
 */
package IDTech.MSR.uniMag;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;

import IDTech.MSR.uniMag.UniMagTools.wavParser;

/**
 * The wave the reader library decodes. No reader is connected, so nothing here touches the
 * shared StateMachine that ReaderFramesTest drives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderAudioTest {

    @Test
    public void preambleSearchThatFindsTheSameUnitStartAgainEnds() throws Exception {
        // Silence, a loud lead-in, then one preamble unit (1100110010) whose sign changes pass
        // through a zero sample, so the next unit's search lands on this unit's start again.
        int[] runs = {0, 20, 30000, 95, -30000, 5, 30000, 10, 0, 1, -30000, 10, 0, 1, 30000, 10, 0, 1, -30000, 10,
                0, 1, 30000, 5, 0, 1, -30000, 5, 0, 1, 30000, 5, 0, 1, -30000, 5, 0, 1, 30000, 5, 0, 100};
        // 293 is the sum of the run lengths, so the runs fill the array exactly; a run list that
        // reached past it would make Arrays.fill throw.
        final short[] wave = new short[293];
        // runs holds value and length pairs, and i is where the current run starts: the first pair
        // fills samples 0 to 19 with 0, and the second fills 20 to 114 with 30000.
        for (int r = 0, i = 0; r < runs.length; i += runs[r + 1], r += 2) {
            Arrays.fill(wave, i, i + runs[r + 1], (short) runs[r]);
        }
        // The reader's own parser, set up as uniMagReaderHelper sets it up.
        uniMagReader reader = new uniMagReader(null, RuntimeEnvironment.getApplication());
        Field h = uniMagReader.class.getDeclaredField("myUniMagReaderHelper");
        h.setAccessible(true);
        Field p = uniMagReaderHelper.class.getDeclaredField("myWavParser");
        p.setAccessible(true);
        final wavParser parser = (wavParser) p.get(h.get(reader));
        // The parse runs on its own thread so that a parser that never returns fails the assertion
        // after the five-second join instead of hanging the whole run.
        Thread t = new Thread(new Runnable() {
            public void run() {
                parser.wavDataParser(wave, wave.length);
            }
        });
        // As a daemon, a thread still looping after the test does not keep the JVM from exiting.
        t.setDaemon(true);
        t.start();
        t.join(5000);
        assertFalse(t.isAlive());
    }
}
