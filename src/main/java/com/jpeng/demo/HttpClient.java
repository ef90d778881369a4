package com.jpeng.demo;

import a.a.e.o;
import a.aa;
import a.u;
import a.v;
import a.y;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

/**
 * A single shared instance; results are always handed to callbacks on the main thread.
 */
public class HttpClient {


    /**
     * volatile lets other threads see a fully built instance under double-checked locking.
     */
    private static volatile HttpClient instance;

    private v client;

    private static final u MARKDOWN_TYPE = u.a("text/x-markdown;charset=utf-8");

    private static final u JSON_TYPE = u.a("application/json;charset=utf-8");

    private Handler handler;

    private final String TAG = HttpClient.class.getSimpleName();

    private HttpClient() {
        client = new v();
        // Bound to the main looper, so callbacks run on the UI thread whatever thread finished the
        // request.
        handler = new Handler(Looper.getMainLooper());
    }

    public static HttpClient getInstance() {
        // Reading the field once into a local avoids a second volatile read on the fast path.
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
     * A null callback is skipped, and any exception it throws is caught and dropped.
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
     * callback is reached only when response.c() is true; the failure branch just logs and never
     * calls it.
     */
    public void get(final String url, final ResultCallback callback) {
        final y request = new y.a_2().a(url).a();
        client.a(request).a(new a.f() {
            @Override
            public void a(a.e call, aa response) throws o, EOFException, InterruptedIOException, ProtocolException {
                if (response != null && response.c()) {
                    deliver(response.f().d(),callback);
                }
            }

            @Override
            public void a(a.e call, IOException e) {
                e.printStackTrace();
                Log.i("dd","ddd");
            }
        });
    }




    public interface ResultCallback {
        void onResult(String result);
    }

}
