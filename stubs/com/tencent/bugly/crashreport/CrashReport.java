/*
 * Stand-in for the crash-report service's SDK, which cannot be had here: crash reports are a
 * sign-in style outside service. It only records that the app asked to be set up.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String sAppId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        sAppId = appId;
    }
}
