/*
 * Wraps android.util.Log, prefixing tags with "Robot/" and gating output with two static switches:
 * debugEnabled gates debug, error, info, warn and the three exception methods, while infoEnabled
 * gates only infoSecondary.
 */
package com.dorrorix.util;

import android.util.Log;

public final class RobotLog {
    /**
     * Checked by every method except infoSecondary, so turning it off also silences errors and
     * warnings.
     */
    private static boolean debugEnabled = true;//debug日志开关
    private static boolean infoEnabled = true;//infoSecondary日志开关

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d("Robot/" + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (debugEnabled) {
            Log.e("Robot/" + tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            Log.i("Robot/" + tag, msg);
        }
    }

    public static void infoSecondary(String tag, String msg) {
        if (infoEnabled) {
            Log.i("Robot/" + tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (debugEnabled) {
            Log.w("Robot/" + tag, msg);
        }
    }

    /**
     * Logs under the bare tag "Robot/", together with the exception's stack trace.
     */
    public static void logException(String msg, Exception exception) {
        if (debugEnabled) {
            Log.e("Robot/", msg, exception);
        }
    }

    public static void logErrorWithException(String tag, String msg, Exception exception) {
        if (debugEnabled) {
            Log.e("Robot/" + tag, msg, exception);
        }
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        if (debugEnabled) {
            Log.e("Robot/" + tag, msg, throwable);
        }
    }
}
