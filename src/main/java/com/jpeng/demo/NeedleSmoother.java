/*
 * Moves smoothedDb a fifth of the way toward each new reading, at least 0.1 per call. Starting
 * from 40, a reading of 50 gives 42.
 */
package com.jpeng.demo;

public class NeedleSmoother {
    public static float smoothedDb = 40;
    private static float temp = smoothedDb;
    private static float stableDifference = 0.5f;
    private static float v0 = 0;
    public static void update(float newDb){
        if (newDb > temp){
            v0 = (newDb - temp) > stableDifference ? (newDb-temp) : stableDifference;
        }else {
            v0 = (newDb - temp) < -stableDifference ? (newDb - temp) : -stableDifference;
        }
        smoothedDb = temp + v0 * 0.2f;
        temp = smoothedDb;
    }
}
