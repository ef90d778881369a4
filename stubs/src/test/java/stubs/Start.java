package stubs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the device would, with the microphone hearing the WAV file of the setting
 * soundmeter.wav and the location at soundmeter.location ("lat,lng"), runs the clock until a
 * measuring run has ended, prints what the screen shows and writes a screenshot to
 * soundmeter.screenshot. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WavMicrophone.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        GeocoderServer geocoder = new GeocoderServer();
        try {
            Activity activity = Device.launch();
            // With no setting, the location equals the first GeocoderServer entry, so that entry's
            // address comes back exactly.
            String[] location = System.getProperty("soundmeter.location", "39.9087,116.3975").split(",");
            Device.moveTo(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
            Device.run(11000);
            System.out.println("---- screen ----\n" + Device.screenText(activity) + "\n----------------");
            String screenshot = System.getProperty("soundmeter.screenshot", "target/screenshot.png");
            Device.screenshot(activity, screenshot);
            System.out.println("screenshot: " + screenshot);
        } finally {
            geocoder.stop();
        }
    }
}
