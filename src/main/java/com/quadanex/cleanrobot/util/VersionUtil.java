/*
 * Reads the installed app's version name and code from the package manager, and compares or
 * shortens version strings. Both string helpers first drop every character except digits and dots,
 * then split on dots, so "V1.10.2" is handled as 1, 10, 2.
 */
package com.quadanex.cleanrobot.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.dorrorix.util.RobotLog;

import java.util.Arrays;
import java.util.regex.Pattern;

public class VersionUtil {
    private static final VersionUtil instance = new VersionUtil();

    /**
     * Falls back to "1.0.0" when the package info can't be read; getVersionCode falls back to 0 in
     * the same case.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo manager = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = manager.versionName;
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }
    public static int getVersionCode(Context context) {
        try {
            PackageInfo manager = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int   versionCode=manager.versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 1, -1 or 0 by comparing numeric parts left to right over the shorter length only.
     * "V1.10.0" against "1.9.3" gives 1, because 10 > 9. "1.2" against "1.2.5" gives 0, because
     * the extra part is ignored. An empty version1 also gives 0.
     */
    public static int compareVersions(String version1, String version2) {
        if (TextUtils.isEmpty(version1))
            return 0;
        if (TextUtils.equals(version1, version2))
            return 0;

        String[] vals1 = stripVersionNoise(version1).split("\\.");
        String[] vals2 = stripVersionNoise(version2).split("\\.");
        RobotLog.info("VersionUtil", "version1 : " + Arrays.toString(vals1) + ", version2 : " + Arrays.toString(vals2));
        int minLength = Math.min(vals1.length, vals2.length);
        for (int i = 0; i < minLength; ++i) {
            if (parseVersionPart(vals1[i]) > parseVersionPart(vals2[i])) {
                return 1;  // version1 > version2
            } else if (parseVersionPart(vals1[i]) < parseVersionPart(vals2[i])) {
                return -1;  // version1 < version2
            }
        }
        return 0;
    }

    private static String stripVersionNoise(String version) {
        // Keeps only digits and dots: "v2.0.1 beta" becomes "2.0.1".
        return Pattern.compile("[^0-9.]").matcher(version).replaceAll("").trim();
    }

    private static int parseVersionPart(String part) {
        // An empty part, as left by an empty or digit-free version, counts as 0.
        return part.isEmpty() ? 0 : Integer.parseInt(part);
    }

    public static String getSimpleVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return version;
        }
        try {
            String[] vals1 = stripVersionNoise(version).split("\\.");
            String prefix = Character.isLetter(version.charAt(0)) ? String.valueOf(version.charAt(0)) : "";
            String simpleVersion = prefix + vals1[0] + "." + vals1[1] + "." + vals1[2];
            RobotLog.info("VersionUtil", "simpleVersion : " + simpleVersion);
            return simpleVersion;
        } catch (Exception e) {
            RobotLog.logErrorWithException("VersionUtil", "getSimpleVersion Exception", e);
            return version;
        }
    }
}
