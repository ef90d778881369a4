/*
 * Colours the window's status bar one fixed blue, skipping devices below API 21, where
 * Window.setStatusBarColor does not exist.
 */
package com.jpeng.demo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

/**
 * Gives the status bar the colour of the screens' own title bars.
 */
public class ScreenSetup {
    public static void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.rgb(33, 120, 220));
        }
    }
}
