/*
 * Every field stays null until the app assigns it, and nothing here checks them.
 */
package com.lafonapps.common.config;

/**
 * Stand-in for the ad SDK's settings: the fields the app sets before CommonSdk.init.
 */
public class AppConfig {
    public static final AppConfig shared = new AppConfig();

    public String admobAppId;
    public String firstAdUnitId;
    public String secondAdUnitId;
    public String thirdAdUnitId;
    public String fourthAdUnitId;
    public String fifthAdUnitId;
    public String sixthAdUnitId;
    public String serviceAppId;
    public String serviceAppKey;
    public String firstExtraKey;
    public String secondExtraKey;
    public String thirdExtraKey;
    public String fourthExtraKey;
    public String fifthExtraKey;
    public String[] testDeviceIds;
}
