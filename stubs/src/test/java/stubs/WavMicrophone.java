package stubs;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the device's microphone: a Robolectric shadow of MediaRecorder that hears the
 * 16-bit PCM WAV file named by the setting soundmeter.wav, played from the moment recording
 * starts and over again when it ends. getMaxAmplitude returns the largest sample since the last
 * call. With no readable file, start fails as it does when the microphone is taken.
 */
@Implements(MediaRecorder.class)
public class WavMicrophone extends ShadowMediaRecorder {
    private short[] samples;
    private int sampleRate;
    private long startedAt;
    private long heard;

    @Implementation
    @Override
    protected void start() {
        try {
            read(System.getProperty("soundmeter.wav"));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("start failed: no microphone input", e);
        }
        super.start();
        startedAt = SystemClock.uptimeMillis();
        heard = 0;
    }

    @Implementation
    protected int getMaxAmplitude() {
        // Sample index due by now: at 44100 Hz, 250 ms after start gives 11025, so a call then
        // scans from heard up to 11024, wrapping past the end of the file.
        long now = (SystemClock.uptimeMillis() - startedAt) * sampleRate / 1000;
        int max = 0;
        for (; heard < now; heard++) {
            max = Math.max(max, Math.abs(samples[(int) (heard % samples.length)]));
        }
        return max;
    }

    /** Reads the first channel of the file's data chunk. */
    private void read(String path) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1;
        for (int at = 12; at + 8 <= wav.limit(); at += 8 + wav.getInt(at + 4)) {
            String chunk = new String(wav.array(), at, 4, "US-ASCII");
            if (chunk.equals("fmt ")) {
                // Only PCM format 1 at 16 bits is accepted, and anything else makes start fail.
                if (wav.getShort(at + 8) != 1 || wav.getShort(at + 22) != 16) {
                    throw new IOException(path + " is not 16-bit PCM");
                }
                channels = wav.getShort(at + 10);
                sampleRate = wav.getInt(at + 12);
            } else if (chunk.equals("data") && sampleRate > 0) {
                samples = new short[wav.getInt(at + 4) / 2 / channels];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = wav.getShort(at + 8 + i * 2 * channels);
                }
                return;
            }
        }
        throw new IOException(path + " holds no sound");
    }
}
