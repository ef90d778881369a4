/*
 * Shared OkHttp wrapper that fetches a URL in the background and hands the body text to a callback
 * on the main thread. getInstance lazily builds the one instance, get enqueues the request, and
 * deliver posts the result through a Handler bound to the main Looper.
 */
package com.jpeng.demo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

public class HttpClient {


    /**
     * volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile HttpClient instance;

    private OkHttpClient client;

    private static final MediaType MARKDOWN_TYPE = MediaType.parse("text/x-markdown;charset=utf-8");

    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=utf-8");

    private Handler handler;

    private final String TAG = HttpClient.class.getSimpleName();

    private HttpClient() {
        client = new OkHttpClient();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reads the field once without locking and only on null takes the class lock and checks again,
     * so concurrent first calls still build a single client.
     */
    public static HttpClient getInstance() {
        HttpClient client = instance;
        if (client == null) {
            synchronized (HttpClient.class) {
                client = instance;
                if (client == null) {
                    client = new HttpClient();
                    instance = client;
                }
            }
        }
        return client;
    }


    /**
     * Runs the callback on the main thread; a null callback is skipped and any exception it throws
     * is caught and dropped.
     */
    private void deliver(final String message , final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        callback.onResult(message);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }


    /**
     * callback is reached only when response.isSuccessful() is true; the failure branch just logs and never
     * calls it.
     */
    public void get(final String url, final ResultCallback callback) {
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    // The body is read into a String on the OkHttp worker thread before posting,
                    // because reading it is blocking I/O; string() also closes the body.
                    deliver(response.body().string(),callback);
                } else if (response != null) {
                    // An unsuccessful response is closed to release its connection.
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("dd","ddd");
            }
        });
    }




    public interface ResultCallback {
        void onResult(String result);
    }

}
