/*
 * Checks that HttpClient hands an answer to its callback on the main thread and stays silent on
 * failure, with a local GeocoderServer running around each test. get records each result and
 * whether it arrived on the main looper. It then polls in 20 ms steps, running the main looper so
 * that posted callbacks are delivered, until a result comes or waitMillis passes.
 */
package com.jpeng.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.GeocoderServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private GeocoderServer geocoder;
    private final List<String> results = new ArrayList<>();
    private final List<Boolean> onMainThread = new ArrayList<>();

    private void get(String url, long waitMillis) throws InterruptedException {
        HttpClient.getInstance().get(url, new HttpClient.ResultCallback() {
            @Override
            public void onResult(String result) {
                results.add(result);
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        // Stops at the first result, so a failure case always costs the full wait.
        for (long waited = 0; waited < waitMillis && results.isEmpty(); waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void startGeocoder() throws IOException {
        geocoder = new GeocoderServer();
    }

    @After
    public void stopGeocoder() {
        geocoder.stop();
    }

    @Test
    public void theAnswerReachesTheCallbackOnTheMainThread() throws Exception {
        get("http://api.map.baidu.com/geocoder/v2/?location=23.13,113.26&output=json", 5000);
        assertEquals(1, results.size());
        assertTrue(results.get(0).contains("\"formatted_address\":\"广东省广州市越秀区府前路\","));
        assertTrue(onMainThread.get(0));
    }

    @Test
    public void aFailedRequestNeverCallsTheCallback() throws Exception {
        get("http://api.map.baidu.com/geocoder/v2/?output=json", 1000);
        System.setProperty("http.proxyPort", "9");
        get("http://api.map.baidu.com:8080/geocoder/v2/?location=23.13,113.26", 1000);
        assertTrue(results.isEmpty());
    }
}
