/*
 * Part of the native stand-in (see NativeCaller): each robot's settings (do-not-disturb hours,
 * carpet turbo, memory map, voice and volume, the other parameters 3027 sets), its clock and time
 * zone, the wear of its consumables, and its firmware (version, the package it knows of, automatic
 * install). The robot answers the settings requests from this state, so what the app sets is what
 * it reports next time.
 */
package com.quadanex.cleanrobot.nativecaller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadanex.cleanrobot.standin.OtaCheckHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SimSettings {

    static final int BAD_PARAMETER = 13002;
    /** 3023 when the robot knows of no newer package. */
    static final int NO_PACKAGE = 13003;

    /** DeviceParamsSetting selectors. */
    static final int VOICE = 3;
    static final int VOLUME = 4;
    static final int CARPET_TURBO = 6;
    static final int HISTORY_MAP = 7;

    /** Consumable types as DeviceResetConsumables names them, and the keys 3516 reports. */
    private static final String[] WEAR_KEYS = {null, "main_brush_time", "side_brush_time", "filter_time", "dishcloth_time"};

    private static final ScheduledExecutorService DOWNLOAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "robot-firmware");
        thread.setDaemon(true);
        return thread;
    });

    private static final class Robot {
        int quiet;
        int quietStart = 1320;
        int quietEnd = 420;
        final Map<Integer, Integer> params = new HashMap<>();
        int brokenEnable = 1;
        int ecoMode;
        int timezone;
        long clockDelta;
        boolean calibrated;
        final double[] wear = new double[WEAR_KEYS.length];
        String version;
        String otaPackageVersion = "";
        int autoInstall = 1;
        boolean upgrading;

        Robot(String version) {
            this.version = version;
            defaults();
        }

        void defaults() {
            params.put(VOICE, 1);
            params.put(VOLUME, 10);
            params.put(CARPET_TURBO, 0);
            params.put(HISTORY_MAP, 1);
            brokenEnable = 1;
            quiet = 1;
            ecoMode = 0;
        }

        boolean newVersion() {
            return !otaPackageVersion.isEmpty() && !otaPackageVersion.equals(version);
        }
    }

    private static final Map<Integer, Robot> ROBOTS = new HashMap<>();

    private SimSettings() {
    }

    private static Robot of(int deviceId) {
        return ROBOTS.computeIfAbsent(deviceId, id -> {
            String version = SimAccounts.deviceVersion(id);
            return new Robot(version == null ? "V1.0.0" : version);
        });
    }

    /** The selected robot, or null when the client has selected none. */
    private static Robot selected() {
        int deviceId = NativeCaller.selectedDevice();
        return deviceId > 0 ? of(deviceId) : null;
    }

    /**
     * GetdeviceGlobalInfo: reply 3022 with the robot's settings and firmware in info.devinfo[0]
     * (the repeat flag is the simulated robot's).
     */
    static void globalInfo(int deviceId) {
        if (deviceId <= 0) {
            NativeCaller.reply(3022, BAD_PARAMETER, null);
            return;
        }
        int repeat = SimRobot.repeat(deviceId);
        JsonObject info = new JsonObject();
        synchronized (SimSettings.class) {
            info.add("devinfo", devinfo(of(deviceId), repeat));
        }
        NativeCaller.reply(3022, 0, info);
    }

    private static JsonArray devinfo(Robot robot, int repeat) {
        JsonObject each = new JsonObject();
        each.addProperty("voiceMode", robot.params.get(VOICE));
        each.addProperty("volume", robot.params.get(VOLUME));
        each.addProperty("CarpetTurbo", robot.params.get(CARPET_TURBO));
        each.addProperty("historymap_enable", robot.params.get(HISTORY_MAP));
        each.addProperty("brokenEnable", robot.brokenEnable);
        each.addProperty("is_open", robot.quiet);
        each.addProperty("ecoMode", robot.ecoMode);
        // cleaning twice is the robot's own flag (SimRobot), set with DeviceSetCleanPerferenceInfo
        each.addProperty("repeatClean", repeat);
        each.addProperty("newVersion", robot.newVersion() ? 1 : 0);
        each.addProperty("forceupgrade", 0);
        each.addProperty("packageSize", robot.newVersion() ? String.valueOf(OtaCheckHandler.packageSize(robot.otaPackageVersion)) : "0");
        each.addProperty("otaPackageVersion", robot.otaPackageVersion);
        each.addProperty("systemVersion", robot.version);
        each.addProperty("remoteUrl", robot.newVersion() ? OtaCheckHandler.packageUrl(robot.otaPackageVersion) : "");
        JsonArray devinfo = new JsonArray();
        devinfo.add(each);
        return devinfo;
    }

    /** DeviceParamsSetting (3027): stores the value under its selector. */
    static synchronized void setParam(int selector, int value) {
        Robot robot = selected();
        boolean valid = robot != null && value >= 0
                && (selector != VOLUME || (value >= 1 && value <= 10))
                && (selector == VOLUME || selector < 3 || value <= 1);
        if (valid) {
            robot.params.put(selector, value);
        }
        NativeCaller.reply(3027, valid ? 0 : BAD_PARAMETER, null);
    }

    /** DeviceQuietHours (3035): on/off and the window in minutes of the day. */
    static synchronized void quietHours(int enable, int start, int end) {
        Robot robot = selected();
        boolean valid = robot != null && (enable == 0 || enable == 1)
                && start >= 0 && start < 1440 && end >= 0 && end < 1440;
        if (valid) {
            robot.quiet = enable;
            robot.quietStart = start;
            robot.quietEnd = end;
        }
        NativeCaller.reply(3035, valid ? 0 : BAD_PARAMETER, null);
    }

    /** DeviceResetDefaultSetting (3014): the settings go back to what a new robot has. */
    static synchronized void resetDefaults(int flag) {
        Robot robot = selected();
        if (robot == null || flag != 1) {
            NativeCaller.reply(3014, BAD_PARAMETER, null);
            return;
        }
        robot.params.clear();
        robot.defaults();
        robot.calibrated = false;
        NativeCaller.reply(3014, 0, null);
    }

    /** DeviceZeroCalibration (3034). */
    static synchronized void zeroCalibration(int flag) {
        Robot robot = selected();
        boolean valid = robot != null && flag == 1;
        if (valid) {
            robot.calibrated = true;
        }
        NativeCaller.reply(3034, valid ? 0 : BAD_PARAMETER, null);
    }

    /** DeviceMapIDClearHisttoryMap (3504): the robot forgets its memory map. */
    static void clearHistoryMap() {
        int deviceId = NativeCaller.selectedDevice();
        if (deviceId > 0) {
            SimMap.forgetMaps(deviceId);
        }
        NativeCaller.reply(3504, deviceId > 0 ? 0 : BAD_PARAMETER, null);
    }

    /** UserGetDeviceTime: reply 3030 with the robot's clock (s) and time zone offset (s). */
    static synchronized void deviceTime() {
        Robot robot = selected();
        if (robot == null) {
            NativeCaller.reply(3030, BAD_PARAMETER, null);
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("deviceTime", System.currentTimeMillis() / 1000 + robot.clockDelta);
        info.addProperty("deviceTimezone", robot.timezone);
        NativeCaller.reply(3030, 0, info);
    }

    /** UserSetDeviceTime: sets the clock (epoch seconds) and the offset; reply 3029. */
    static synchronized void setDeviceTime(int seconds, int timezone, boolean flag) {
        Robot robot = selected();
        boolean valid = robot != null && seconds > 0 && Math.abs(timezone) <= 14 * 3600;
        if (valid) {
            robot.clockDelta = seconds - System.currentTimeMillis() / 1000;
            robot.timezone = timezone;
        }
        NativeCaller.reply(3029, valid ? 0 : BAD_PARAMETER, null);
    }

    /** DeviceGetConsumablesParams: reply 3516 with the hours each part has worked. */
    static synchronized void consumables(int deviceId) {
        if (deviceId <= 0) {
            NativeCaller.reply(3516, BAD_PARAMETER, null);
            return;
        }
        Robot robot = of(deviceId);
        JsonObject info = new JsonObject();
        for (int type = 1; type < WEAR_KEYS.length; type++) {
            info.addProperty(WEAR_KEYS[type], (int) robot.wear[type]);
        }
        NativeCaller.reply(3516, 0, info);
    }

    /** DeviceResetConsumables (3517): a new part of this type, worn 0 hours. */
    static synchronized void resetConsumable(int type) {
        Robot robot = selected();
        boolean valid = robot != null && type >= 1 && type < WEAR_KEYS.length;
        if (valid) {
            robot.wear[type] = 0;
        }
        NativeCaller.reply(3517, valid ? 0 : BAD_PARAMETER, null);
    }

    /** DeviceGetAutoInstallParams: reply 3509 with check_upgrade. */
    static synchronized void autoInstall() {
        Robot robot = selected();
        JsonObject info = new JsonObject();
        if (robot != null) {
            info.addProperty("check_upgrade", robot.autoInstall);
        }
        NativeCaller.reply(3509, robot != null ? 0 : BAD_PARAMETER, info);
    }

    /** DeviceSetAutoInstallParams (3510). */
    static synchronized void setAutoInstall(int value) {
        Robot robot = selected();
        boolean valid = robot != null && (value == 0 || value == 1);
        if (valid) {
            robot.autoInstall = value;
        }
        NativeCaller.reply(3510, valid ? 0 : BAD_PARAMETER, null);
    }

    /**
     * UserForceCheckupgrade: the robot asks the firmware server for a package newer than its own
     * version and reports what it learnt in its global info (3022).
     */
    static void forceCheckUpgrade(int deviceId, int flag) {
        if (deviceId > 0) {
            synchronized (SimSettings.class) {
                Robot robot = of(deviceId);
                String latest = OtaCheckHandler.newerThan(robot.version);
                robot.otaPackageVersion = latest == null ? "" : latest;
            }
        }
        globalInfo(deviceId);
    }

    /**
     * DeviceEnableUpGrade (3023): with a newer package known, the robot downloads it (3994,
     * process_type 1 with the percent), installs it (process_type 2) and runs the new version.
     */
    static synchronized void enableUpgrade() {
        int deviceId = NativeCaller.selectedDevice();
        Robot robot = deviceId > 0 ? of(deviceId) : null;
        if (robot == null || !robot.newVersion() || robot.upgrading) {
            NativeCaller.reply(3023, robot == null ? BAD_PARAMETER : NO_PACKAGE, null);
            return;
        }
        robot.upgrading = true;
        NativeCaller.reply(3023, 0, null);
        String target = robot.otaPackageVersion;
        for (int step = 0; step <= 4; step++) {
            int percent = step * 25;
            DOWNLOAD.schedule(() -> progress(1, percent, target), 300L * (step + 1), TimeUnit.MILLISECONDS);
        }
        DOWNLOAD.schedule(() -> installed(deviceId, target), 300L * 6, TimeUnit.MILLISECONDS);
    }

    /**
     * The robot reports its upgrade (3994): process type 1 downloading with the percent, 2
     * installing. It goes out on the network thread after the replies already on their way.
     */
    public static void progress(int processType, int percent, String target) {
        JsonObject info = new JsonObject();
        info.addProperty("percent", percent);
        info.addProperty("process_type", processType);
        info.addProperty("otaPackageVersion", target);
        NativeCaller.reply(3994, 0, info);
    }

    private static void installed(int deviceId, String target) {
        synchronized (SimSettings.class) {
            Robot robot = of(deviceId);
            robot.version = target;
            robot.upgrading = false;
            SimAccounts.setDeviceVersion(deviceId, target);
        }
        progress(2, 100, target);
    }

    /** DeviceCtrlVersion: reply 3001 with the firmware the robot runs. */
    static synchronized void ctrlVersion(int deviceId) {
        if (deviceId <= 0) {
            NativeCaller.reply(3001, BAD_PARAMETER, null);
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("softversion", of(deviceId).version);
        info.addProperty("ctrlversion", SimAccounts.deviceCtrlVersion(deviceId));
        NativeCaller.reply(3001, 0, info);
    }

    // ---------------------------------------------------------------- what the robot does by itself

    /** The robot has worked this many hours: each consumable wears by as much. */
    public static synchronized void work(int deviceId, double hours) {
        Robot robot = of(deviceId);
        for (int type = 1; type < WEAR_KEYS.length; type++) {
            robot.wear[type] += hours;
        }
    }

    /** The zone offset (seconds) the robot's clock keeps. */
    public static synchronized int timezone(int deviceId) {
        return of(deviceId).timezone;
    }

    /** Whether the robot's zero calibration has been run since the last factory reset. */
    public static synchronized boolean calibrated(int deviceId) {
        return of(deviceId).calibrated;
    }
}
