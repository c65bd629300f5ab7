/*
 * Measures elapsed time since init using SystemClock.elapsedRealtime, which keeps counting through
 * deep sleep; without init the result is the time since boot.
 */
package com.brivolor.packages.helpers;

import android.os.SystemClock;

class AppRuntime {

    private static long appStartTime;

    public static void init() {
        appStartTime = SystemClock.elapsedRealtime();
    }

    public static long getAppRuntimeMillis() {
        return SystemClock.elapsedRealtime() - appStartTime;
    }

    public static String getAppRuntimeFormatted() {
        long millis = getAppRuntimeMillis();
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        // Hours do not wrap: 3,725,000 ms gives 01:02:05, and %02d only pads, so 100 hours prints
        // 100:00:00.
        long hours = millis / (1000 * 60 * 60);
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
