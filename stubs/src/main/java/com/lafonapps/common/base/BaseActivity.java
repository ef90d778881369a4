/*
 * refresh does nothing here, and the request count is static, so every activity shares it.
 */
package com.lafonapps.common.base;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * Stand-in for the ad SDK's base activity: a plain FragmentActivity that shows no ad. An
 * interstitial asked for is only counted and logged.
 */
public class BaseActivity extends FragmentActivity {
    public static int interstitialAdsRequested;

    protected void refresh() {
    }

    protected void showInterstitialAd() {
        interstitialAdsRequested++;
        Log.i("CommonSdk", "interstitial ad asked for; the stand-in shows none");
    }
}
