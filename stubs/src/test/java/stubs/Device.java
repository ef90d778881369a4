/*
 * The other helpers act on the activity that launch returns, through Robolectric shadows and the
 * main looper.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * Stand-in for the Android device, in Robolectric: it starts the app from its launcher intent,
 * answers its permission requests, feeds the location provider, runs the clock, and reads off
 * and photographs what the screen shows.
 */
public class Device {

    /** Starts the manifest's launcher activity and grants the permissions it asks for. */
    public static <T extends Activity> T launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup().get();
        answerPermissions(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Answers the activity's last permission request: all granted, or all denied. */
    public static void answerPermissions(Activity activity, boolean grant) {
        // Only the last request is answered, and every permission in it gets the same result,
        // whereas a device user can grant some and deny others.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A fix at lat, lng from every enabled provider. */
    public static void moveTo(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Runs the clock on by millis, in 100 ms steps, giving network answers time to arrive. */
    public static void run(long millis) throws InterruptedException {
        // Each 100 ms looper step also sleeps 5 ms of real time for background threads: 11000 ms
        // is 110 steps, about 550 ms of wall time.
        for (long ran = 0; ran < millis; ran += 100) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every shown text of the window, one line each, then the last toast. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.append("toast: ").append(ShadowToast.getTextOfLatestToast()).toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    public static void screenshot(Activity activity, String path) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
