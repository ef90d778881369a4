/*
 * Application entry point that keeps itself in a static field and fills the shared AppConfig with
 * ad unit IDs, service credentials, extra keys and test device IDs before starting CommonSdk.
 */
package com.jpeng.demo;

import android.app.Application;

import com.lafonapps.common.CommonSdk;
import com.lafonapps.common.config.AppConfig;

public class MyApplication extends Application {
    private static final String TAG = MyApplication.class.getCanonicalName();
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AppConfig.shared.admobAppId = "YOUR_ADMOB_APP_ID";
        AppConfig.shared.firstAdUnitId = "YOUR_AD_UNIT_ID_1";
        AppConfig.shared.secondAdUnitId = "YOUR_AD_UNIT_ID_2";
        AppConfig.shared.thirdAdUnitId = "YOUR_AD_UNIT_ID_3";
        AppConfig.shared.fourthAdUnitId = "YOUR_AD_UNIT_ID_4";
        AppConfig.shared.fifthAdUnitId = "YOUR_AD_UNIT_ID_5";
        AppConfig.shared.sixthAdUnitId = "YOUR_AD_UNIT_ID_6";

        AppConfig.shared.serviceAppId = "YOUR_SERVICE_APP_ID";
        AppConfig.shared.serviceAppKey = "YOUR_SERVICE_APP_KEY";

        AppConfig.shared.firstExtraKey = "YOUR_KEY_1";
        AppConfig.shared.secondExtraKey = "YOUR_KEY_2";
        AppConfig.shared.thirdExtraKey = "YOUR_KEY_3";
        AppConfig.shared.fourthExtraKey = "YOUR_KEY_4";
        AppConfig.shared.fifthExtraKey = "YOUR_KEY_5";

        AppConfig.shared.testDeviceIds = new String[]{
                "YOUR_TEST_DEVICE_ID_1",
                "YOUR_TEST_DEVICE_ID_2",
                "YOUR_TEST_DEVICE_ID_3",
                "YOUR_TEST_DEVICE_ID_4",
                "YOUR_TEST_DEVICE_ID_5"};

        // Called last, after every AppConfig field above has been set; put any new setting above
        // this line so it is already in place when the SDK starts.
        CommonSdk.init(this);


    }

}
