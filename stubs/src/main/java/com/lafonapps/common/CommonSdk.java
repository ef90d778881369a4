/*
 * context stays null until init runs, and each later init call replaces it.
 */
package com.lafonapps.common;

import android.content.Context;
import android.util.Log;

import com.lafonapps.common.config.AppConfig;

/**
 * Stand-in for the ad SDK's entry point, which no reachable registry serves: it keeps the
 * application context and reads AppConfig.shared, and loads no ad and sends nothing anywhere.
 */
public class CommonSdk {
    public static Context context;

    public static void init(Context context) {
        CommonSdk.context = context.getApplicationContext();
        Log.i("CommonSdk", "ad SDK stand-in started for " + AppConfig.shared.admobAppId + "; no ad will show");
    }
}
