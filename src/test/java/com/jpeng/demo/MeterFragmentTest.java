/*
 * Checks the meter page end to end. hear writes a WAV file and points the soundmeter.wav property
 * at it for the WavMicrophone shadow to read. tick moves the main looper's clock in 200 ms steps,
 * so that readings, saving and location updates happen. Results are read back from the level text,
 * the pointer angle, toasts and SoundInfoDao records. A run lasts more than 50 and at most 60
 * ticks; after that the start button is enabled again and one record has been saved.
 */
package com.jpeng.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.lafonapps.common.base.BaseActivity;

import coocent.app.tools.soundmeter.noisedeteterpro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import stubs.Device;
import stubs.GeocoderServer;
import stubs.WavMicrophone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WavMicrophone.class)
public class MeterFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Points the microphone at a 1 kHz mono WAV file holding each amplitude for 200 ms. */
    private void hear(int... amplitudes) throws IOException {
        // 44 header bytes plus 400 per amplitude: 200 samples of 2 bytes each, which at 1000
        // samples a second last 200 ms.
        ByteBuffer wav = ByteBuffer.allocate(44 + amplitudes.length * 400).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length less 8. The fmt chunk holds 16 bytes: PCM (1), one
        // channel, 1000 Hz, 2000 bytes a second (1000 × 2), and 2-byte frames of 16 bits. The data
        // size is the number of sample bytes.
        wav.put("RIFF".getBytes()).putInt(wav.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(1000).putInt(2000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(amplitudes.length * 400);
        for (int amplitude : amplitudes) {
            for (int i = 0; i < 200; i++) {
                wav.putShort((short) amplitude);
            }
        }
        File file = folder.newFile();
        Files.write(file.toPath(), wav.array());
        System.setProperty("soundmeter.wav", file.getPath());
    }

    private static void tick(int count) {
        // Advances the main looper's clock by 200 ms per count and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200L * count));
    }

    private static ArrayList<Map> records(MainActivity activity) {
        return new SoundInfoDao(activity).queryAll();
    }

    private static int locationRequests() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        int count = 0;
        // Summed over every provider, so a request on any of them counts.
        for (String provider : manager.getAllProviders()) {
            count += shadowOf(manager).getLocationRequests(provider).size();
        }
        return count;
    }

    @Test
    public void aRunShowsEachReadingAndSavesTheTrimmedAverage() throws Exception {
        // 200 ms ticks each hear a little more than 200 ms of sound, as the clock runs on while
        // a tick is handled: a reading, a lower one, skipped silence, then 60 dB.
        int[] sound = new int[60];
        // Sixty amplitudes give 12 s of sound, more than one run needs.
        java.util.Arrays.fill(sound, 1000);
        // The expected readings fit 20·log10 of the amplitude: 10 gives 20 dB, 100 gives 40, 1000
        // gives 60, and 32767 about 90.3, shown as 90.
        sound[0] = 32767;
        sound[1] = 10;
        sound[2] = sound[3] = sound[4] = 0;
        hear(sound);
        MainActivity activity = Device.launch();
        TextView level = activity.findViewById(R.id.now_volume);
        TextView band = activity.findViewById(R.id.fenbei_is_fitFor_What);
        Button start = activity.findViewById(R.id.startTest);
        // The run starts by itself at launch, so start is disabled at once.
        assertFalse(start.isEnabled());

        tick(1);
        assertEquals("90 dB", level.getText().toString());
        assertEquals(activity.getString(R.string.info6), band.getText().toString());
        assertEquals(Color.rgb(255, 0, 0), level.getCurrentTextColor());
        tick(1);
        assertEquals("20 dB", level.getText().toString());
        assertEquals(activity.getString(R.string.info1), band.getText().toString());
        // 20 dB puts the pointer at 20 × 9/7 ≈ 25.71.
        assertEquals(20f * 9 / 7, MeterFragment.instance.currentAngle, 0.01f);
        tick(2);
        // Ticks that hear only silence leave the last reading in place.
        assertEquals("20 dB", level.getText().toString());
        tick(2);
        assertEquals("60 dB", level.getText().toString());
        assertEquals(Color.rgb(124, 252, 0), level.getCurrentTextColor());

        tick(44);
        // After 50 ticks the run is still going: nothing is saved and start is disabled.
        assertTrue(records(activity).isEmpty());
        assertFalse(start.isEnabled());
        tick(10);
        assertTrue(start.isEnabled());
        assertEquals(activity.getString(R.string.recordSaved), ShadowToast.getTextOfLatestToast());
        Map record = records(activity).get(0);
        // The saved level is 60 although the run also heard 90 and 20, so those readings do not
        // move the average.
        assertEquals(60, record.get("soundVoice"));
        // No location fix arrived, so the record holds the failure text.
        assertEquals(activity.getString(R.string.getLocationFailed), record.get("soundLocation"));
        assertTrue(record.get("soundDate").toString().matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        hear(100);
        // A second run on quieter sound (amplitude 100) saves 40 as the next record.
        start.performClick();
        assertFalse(start.isEnabled());
        tick(60);
        assertEquals(40, records(activity).get(1).get("soundVoice"));
    }

    @Test
    public void aRecorderThatCannotStartRunsNoTick() throws Exception {
        // A path to a file that does not exist keeps the recorder from starting.
        System.setProperty("soundmeter.wav", new File(folder.getRoot(), "none.wav").getPath());
        MainActivity activity = Device.launch();
        assertEquals(activity.getString(R.string.startRecordfailed), ShadowToast.getTextOfLatestToast());
        tick(60);
        // No tick runs, so the level keeps its initial 0 dB and nothing is saved.
        assertEquals("0 dB", ((TextView) activity.findViewById(R.id.now_volume)).getText().toString());
        assertTrue(records(activity).isEmpty());
    }

    @Test
    public void leavingTheScreenStopsTheRunAndClosingItTheLocationUpdates() throws Exception {
        hear(1000);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        Device.answerPermissions(activity, true);
        tick(5);
        // Pausing ends the run at once: start is enabled and later ticks save nothing.
        screen.pause();
        assertTrue(activity.findViewById(R.id.startTest).isEnabled());
        tick(60);
        assertTrue(records(activity).isEmpty());

        // One location request while the screen lives, and none after destroy.
        assertEquals(1, locationRequests());
        screen.stop().destroy();
        assertEquals(0, locationRequests());
    }

    @Test
    public void aboutOneRunInFourEndsInAnInterstitialAd() throws Exception {
        hear(1000);
        MainActivity activity = Device.launch();
        // Cleared here because launching may already have counted requests.
        BaseActivity.interstitialAdsRequested = 0;
        // Each pass lets a run finish, then starts the next; 40 passes save 40 records, and the ad
        // count must fall strictly between 0 and 40.
        for (int run = 0; run < 40; run++) {
            tick(60);
            activity.findViewById(R.id.startTest).performClick();
        }
        assertEquals(40, records(activity).size());
        assertTrue(BaseActivity.interstitialAdsRequested > 0);
        assertTrue(BaseActivity.interstitialAdsRequested < 40);
    }

    /** Runs the main looper until text shows, giving the geocoder's answers time to arrive. */
    private static void awaitText(TextView view, String text) throws InterruptedException {
        // Gives up after 250 × 20 ms = 5 s, then lets the assertion report the text shown.
        for (int i = 0; i < 250 && !text.equals(view.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void aFixShowsItsAddressAndTheNextRecordCarriesIt() throws Exception {
        GeocoderServer geocoder = new GeocoderServer();
        try {
            hear(1000);
            MainActivity activity = Device.launch();
            TextView address = activity.findViewById(R.id.nowLocation);
            Device.moveTo(39.9087, 116.3975);
            awaitText(address, "北京市东城区东长安街");
            tick(60);
            // A run after the fix stores the address shown.
            assertEquals("北京市东城区东长安街", records(activity).get(0).get("soundLocation"));

            // Sixty seconds of clock pass before the second fix.
            tick(300);
            Device.moveTo(31.2304, 121.4737);
            awaitText(address, "上海市黄浦区人民大道");
        } finally {
            geocoder.stop();
        }
    }

    @Test
    public void withNoEnabledProviderNoLocationIsAskedFor() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With location turned off, the screen asks for no updates and keeps its waiting text.
        shadowOf(manager).setLocationEnabled(false);
        hear(1000);
        MainActivity activity = Device.launch();
        assertEquals(0, locationRequests());
        assertEquals(activity.getString(R.string.Gettinglocation),
                ((TextView) activity.findViewById(R.id.nowLocation)).getText().toString());
    }

    /**
     * NATIVE graphics mode makes draw produce real pixels to compare.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMeterPointerTurnsWithTheSmoothedLevel() throws Exception {
        MainActivity activity = Device.launch();
        RecordDesView pointer = activity.findViewById(R.id.zhizhen);
        Bitmap screen = Bitmap.createBitmap(pointer.getWidth(), pointer.getHeight(), Bitmap.Config.ARGB_8888);
        // The pointer reads the static smoothed level when drawn: at 85 the pixel at (2, 40) must
        // be the pointer's colour, and at 139 it must not be, so the pointer has turned.
        NeedleSmoother.smoothedDb = 85;
        pointer.draw(new Canvas(screen));
        int upright = screen.getPixel(2, 40);
        screen.eraseColor(Color.TRANSPARENT);
        NeedleSmoother.smoothedDb = 139;
        pointer.draw(new Canvas(screen));
        assertEquals(Color.rgb(250, 210, 40), upright);
        assertNotEquals(upright, screen.getPixel(2, 40));
    }
}
