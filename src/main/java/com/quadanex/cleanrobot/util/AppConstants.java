package com.quadanex.cleanrobot.util;

/**
 * These fields are mutable statics shared across the app. The values here are only start values,
 * and serverHosts elements can be reassigned despite final.
 */
public class AppConstants {
    public static final String[] serverHosts = {"server1.vendor.example", "server2.vendor.example", "us.vendor.example", "au.vendor.example", "172.18.39.238", "test.partner.example"};
	public static String deviceName = "";
    public static String appId = "1003";
    public static int modeFlag = 0;
    public static int retryCount = 4;
    public static int pageSize = 9;
    public static int maxLength = 13;
    public static boolean debugMode = false;
    public static String robotNamePrefix = "CongaLaser_";
    public static String protocolVersion = "4.0";
    public static String logReportUrl = "https://log.vendor.example:4401/logreport/applog";
    public static String otaCheckUrl= "https://ota.vendor.example:5000/device_update?";
    public static String upgradeUrl= "https://upgrade.partner.example:8001/service-publish/open/upgrade/try_upgrade";
    public static String platformName = "android";
    /**
     * The package name is appended to this prefix.
     */
    public static String playStoreUrlPrefix = "https://play.google.com/store/apps/details?id=";
    /**
     * ActivityCleanPlan's type for a room plan (1 is a map).
     */
    public static final int TYPE_PLAN_EDIT = 2;
    /**
     * Handler message ending the wait while the robot stops for a map or plan switch; the
     * fragments' timeout handler takes it as its loading timeout (0).
     */
    public static final int MSG_STOP_CLEAN = 0;

    static {
        // A setting (system property) may point the HTTP servers elsewhere, e.g. at a local stand-in.
        logReportUrl = System.getProperty("robot.logReportUrl", logReportUrl);
        otaCheckUrl = System.getProperty("robot.otaCheckUrl", otaCheckUrl);
        upgradeUrl = System.getProperty("robot.upgradeUrl", upgradeUrl);
    }
}
