// Stand-in for the headphone jack's line-in when Robolectric hosts the app: Robolectric's own
// AudioRecord hands back every read at once, so the reader's recording loop (DataRetrieve) spins
// and fills memory. This Robolectric shadow of AudioRecord reads like an idle line-in instead: a read
// takes as long as the audio it asks for and brings silence. The reader's decoded bytes come from
// CardReaderStandIn, not from audio. Register it with shadows= (robolectric.properties or @Config).
package standin.device;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;

@Implements(AudioRecord.class)
public class ShadowLineIn {

    @RealObject
    private AudioRecord realRecord;

    /**
     * 40 ms of 16-bit audio, a common device minimum.
     */
    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        // Ignores audioFormat and assumes 16-bit samples, where the platform asks the audio
        // hardware; 8000 Hz mono gives 8000 / 25 × 2 × 1 = 640 bytes.
        return sampleRateInHz / 25 * 2 * channelCount;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] audioData, int offsetInBytes, int sizeInBytes,
            boolean isBlocking) {
        long bytesPerSecond = 2L * realRecord.getSampleRate() * realRecord.getChannelCount();
        try {
            Thread.sleep(sizeInBytes * 1000L / bytesPerSecond);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
        return sizeInBytes;
    }
}
