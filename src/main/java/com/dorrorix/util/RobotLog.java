package com.dorrorix.util;

import android.util.Log;

public final class RobotLog {
    private static boolean debugEnabled = true;//debug日志开关
    private static boolean infoEnabled = true;//infoSecondary日志开关

    public static void debug(String str, String str2) {
        if (debugEnabled) {
            Log.d("Robot/" + str, str2);
        }
    }

    public static void error(String str, String str2) {
        if (debugEnabled) {
            Log.e("Robot/" + str, str2);
        }
    }

    public static void info(String str, String str2) {
        if (debugEnabled) {
            Log.i("Robot/" + str, str2);
        }
    }

    public static void infoSecondary(String str, String str2) {
        if (infoEnabled) {
            Log.i("Robot/" + str, str2);
        }
    }

    public static void warn(String str, String str2) {
        if (debugEnabled) {
            Log.w("Robot/" + str, str2);
        }
    }

    public static void logException(String str, Exception exception) {
        if (debugEnabled) {
            Log.e("Robot/", str, exception);
        }
    }

    public static void logErrorWithException(String str, String str2, Exception exception) {
        if (debugEnabled) {
            Log.e("Robot/" + str, str2, exception);
        }
    }

    public static void logErrorWithThrowable(String str, String str2, Throwable th) {
        if (debugEnabled) {
            Log.e("Robot/" + str, str2, th);
        }
    }
}
