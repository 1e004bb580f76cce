/*
 * Part of the native stand-in (see NativeCaller): the robots. Each device id has one simulated
 * robot with its work mode, battery and charging, the time and area of the current cleaning,
 * suction, water level, repeat flag, dust box and mop, and a fault or tip. The app's commands
 * change it; it answers each command and then reports itself as the status push 3500, again every
 * few seconds while it is selected, as a robot would while it works. Where it drives and what it
 * has cleaned is its map's part (SimMap, moved by SimMapClock); a finished clean is written to
 * its records (SimRecords).
 */
package com.quadanex.cleanrobot.nativecaller;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SimRobot {

    /** Result of a command the robot cannot take (not the account's robot, or wrong state). */
    static final int REFUSED = 2;

    /** Work modes of the status report, per clean mode: running, paused, idle, going home. */
    static final int AUTO_RUN = 1, AUTO_PAUSE = 4, AUTO_IDLE = 0;
    static final int MANUAL = 2;
    static final int DOCKING = 5, CLEAN_DONE_DOCKING = 10;
    static final int SPOT_GOING = 6, SPOT_RUN = 7, SPOT_PAUSE = 9, SPOT_IDLE = 14;
    static final int SPIRAL_RUN = 20, SPIRAL_IDLE = 23;
    static final int EDGE_RUN = 25, EDGE_PAUSE = 27, EDGE_IDLE = 29;
    static final int AREA_RUN = 30, AREA_PAUSE = 31, AREA_IDLE = 35;
    static final int MOP_RUN = 36, MOP_PAUSE = 37, MOP_IDLE = 40;
    static final int EXPLORE_RUN = 45, EXPLORE_PAUSE = 46, EXPLORE_IDLE = 49;

    /** Status tips (report type 3) and faults (type 1). */
    static final int TIP_BROKEN_GO_HOME = 2100, TIP_CLEAN_DONE_GO_HOME = 2102, TIP_CHARGING = 2103,
            TIP_LOW_BATTERY_GO_HOME = 2104, TIP_CHARGED = 2105;
    static final int FAULT_LOW_START_BATTERY = 502, FAULT_WATER_BOX = 521, FAULT_MOP = 522;

    /** Seconds of simulated time per report while selected. */
    static final int TICK_SECONDS = 5;
    private static final int DOCKING_SECONDS = 20;
    private static final int LOW_BATTERY = 15;

    private static final class Robot {
        int workMode = AUTO_IDLE;
        double battery = 100;
        boolean onDock = true;
        int cleanSeconds;
        long beginSec;
        int cleanCode;
        /** A clean runs or is paused; it ends with its record. */
        boolean task;
        boolean secondPass;
        double doneArea;
        int suction = 2;
        int waterLevel = 12;
        int repeat;
        int dustBoxType = 1;
        int mopType;
        int faultType;
        int faultCode;
        int dockingSeconds;
        int manualMoves;
        int lastManual;
        int located;
        boolean online = true;
    }

    private static final Map<Integer, Robot> robots = new HashMap<>();
    private static ScheduledExecutorService sTicker;

    private SimRobot() {
    }

    private static Robot robot(int devId) {
        Robot robot = robots.get(devId);
        if (robot == null) {
            robot = new Robot();
            robots.put(devId, robot);
        }
        return robot;
    }

    /** The robot answers only the session's account, only for its own robots, and only online. */
    private static boolean owned(int devId) {
        if (devId <= 0 || SimAccounts.sessionUid() == 0 || !robot(devId).online) {
            return false;
        }
        for (JsonElement device : SimAccounts.devices(SimAccounts.sessionUid())) {
            if (device.getAsJsonObject().get("devid").getAsInt() == devId) {
                return true;
            }
        }
        return false;
    }

    private static boolean running(int mode) {
        return mode == AUTO_RUN || mode == SPOT_GOING || mode == SPOT_RUN || mode == SPIRAL_RUN
                || mode == EDGE_RUN || mode == AREA_RUN || mode == MOP_RUN || mode == EXPLORE_RUN;
    }

    private static boolean docking(int mode) {
        return mode == DOCKING || mode == CLEAN_DONE_DOCKING;
    }

    // ---------------------------------------------------------------- requests

    /** SelectedDeviceId: 3015, result 0 for the account's robot; reports then follow it. */
    static synchronized void select(int devId) {
        // an offline robot cannot be reached: the request goes unanswered
        if (devId > 0 && robot(devId).online) {
            NativeCaller.reply(3015, owned(devId) ? 0 : REFUSED, null);
        }
        startTicker();
    }

    /** GetDeviceWorkStatus: the selected robot's report. */
    static synchronized void workStatus(int devId) {
        if (owned(devId)) {
            report(devId);
        }
    }

    /**
     * A clean command of one mode (3010 auto, 3041 edge, 3043 spiral, 3042 scrubbing, 3009 area,
     * 3046 explore): action 1 starts or resumes, 2 pauses, 3 pauses keeping the mode (what the app
     * sends before it edits walls), 0 stops and leaves the robot idle in that mode.
     */
    static synchronized void clean(int code, int devId, int action) {
        if (!owned(devId)) {
            NativeCaller.reply(code, REFUSED, null);
            return;
        }
        Robot robot = robot(devId);
        int[] modes = modesOf(code);
        int result = 0;
        if (action == 1) {
            result = start(devId, robot, code, modes[0]);
        } else if (action == 2 || action == 3) {
            if (running(robot.workMode)) {
                robot.workMode = modes[1];
                SimMap.stopCleaning(devId, true);
            }
        } else if (action == 0) {
            ended(devId, robot, false);
            robot.workMode = modes[2];
            SimMap.stopCleaning(devId, false);
        } else {
            result = REFUSED;
        }
        NativeCaller.reply(code, result, null);
        report(devId);
    }

    /** {running, paused, idle} work modes of a clean command. */
    private static int[] modesOf(int code) {
        switch (code) {
            case 3041:
                return new int[]{EDGE_RUN, EDGE_PAUSE, EDGE_IDLE};
            case 3043:
                return new int[]{SPIRAL_RUN, SPIRAL_IDLE, SPIRAL_IDLE};
            case 3042:
                return new int[]{MOP_RUN, MOP_PAUSE, MOP_IDLE};
            case 3009:
                return new int[]{AREA_RUN, AREA_PAUSE, AREA_IDLE};
            case 3046:
                return new int[]{EXPLORE_RUN, EXPLORE_PAUSE, EXPLORE_IDLE};
            case 3503:
                return new int[]{SPOT_GOING, SPOT_PAUSE, SPOT_IDLE};
            default:
                return new int[]{AUTO_RUN, AUTO_PAUSE, AUTO_IDLE};
        }
    }

    private static int start(int devId, Robot robot, int code, int runMode) {
        if (robot.battery < LOW_BATTERY) {
            robot.faultType = 1;
            robot.faultCode = FAULT_LOW_START_BATTERY;
            return REFUSED;
        }
        if (code == 3042 && (robot.dustBoxType < 2 || robot.mopType == 0)) {
            robot.faultType = 1;
            robot.faultCode = robot.dustBoxType < 2 ? FAULT_WATER_BOX : FAULT_MOP;
            return REFUSED;
        }
        if (code == 3009 && SimMap.current(devId).areas.isEmpty()) {
            return REFUSED;
        }
        // resuming a paused task keeps its time and area
        boolean resume = robot.workMode == modesOf(code)[1] || robot.workMode == runMode;
        if (!resume) {
            robot.cleanSeconds = 0;
            robot.beginSec = System.currentTimeMillis() / 1000;
            robot.secondPass = false;
            robot.doneArea = 0;
        }
        robot.cleanCode = code;
        robot.task = true;
        robot.workMode = runMode;
        robot.onDock = false;
        robot.faultType = 0;
        robot.faultCode = 0;
        // the spot route is laid by the map's navigate request
        if (code != 3503) {
            SimMap.startCleaning(devId, code == 3009 ? SimMap.Route.AREAS : SimMap.Route.WHOLE, resume);
            SimMapClock.start();
        }
        return 0;
    }

    /** Area cleaned by the running (or last) clean, in 0.01 m². */
    private static int cleanArea(int devId, Robot robot) {
        return (int) Math.round((robot.doneArea + SimMap.cleanedArea(devId)) * 100);
    }

    /** The clean ends: the robot writes its record. */
    private static void ended(int devId, Robot robot, boolean lowBattery) {
        if (!robot.task) {
            return;
        }
        robot.task = false;
        int code = robot.cleanCode;
        int type = code == 3503 ? 3 : code == 3043 ? 6 : code == 3041 ? 7 : code == 3042 ? 8 : code == 3009 ? 9 : 1;
        if (lowBattery) {
            type = code == 3043 ? 20 : code == 3042 ? 30 : code == 3041 ? 40 : 4;
        }
        SimMap.RobotMap map = SimMap.current(devId);
        SimRecords.cleanEnded(devId, robot.beginSec, robot.beginSec + robot.cleanSeconds,
                cleanArea(devId, robot) / 100.0, type, robot.suction, robot.repeat,
                robot.waterLevel, map.id, map.name, "");
        if (code == 3046) {
            // an explored home is offered as a new map
            SimPlans.offerExploredMap(devId);
        }
    }

    /**
     * Spot cleaning (DeviceMapIDNavigateMove, which the map answers and drives): 1 starts, 2 and 3
     * pause, 0 stops. False when the robot cannot start.
     */
    static synchronized boolean spot(int devId, int action) {
        if (!owned(devId)) {
            return false;
        }
        Robot robot = robot(devId);
        if (action == 1) {
            if (start(devId, robot, 3503, SPOT_GOING) != 0) {
                return false;
            }
        } else if (action == 2 || action == 3) {
            if (running(robot.workMode)) {
                robot.workMode = SPOT_PAUSE;
            }
        } else {
            ended(devId, robot, false);
            robot.workMode = SPOT_IDLE;
        }
        report(devId);
        return true;
    }

    /** DeviceBackCharge: true sends the robot home, false stops it where it is. */
    static synchronized void backCharge(int devId, boolean charge) {
        if (!owned(devId)) {
            NativeCaller.reply(3008, REFUSED, null);
            return;
        }
        Robot robot = robot(devId);
        int result = 0;
        if (charge) {
            if (robot.onDock) {
                result = REFUSED;
            } else {
                ended(devId, robot, false);
                SimMap.stopCleaning(devId, false);
                robot.workMode = DOCKING;
                robot.dockingSeconds = 0;
                robot.faultType = 0;
                robot.faultCode = 0;
            }
        } else if (docking(robot.workMode)) {
            robot.workMode = AUTO_IDLE;
            robot.faultType = 0;
            robot.faultCode = 0;
        }
        NativeCaller.reply(3008, result, null);
        report(devId);
    }

    /** DeviceSeekLocaltion: the robot calls out where it is. */
    static synchronized void locate(int devId) {
        if (owned(devId)) {
            robot(devId).located++;
        }
        NativeCaller.reply(3040, owned(devId) ? 0 : REFUSED, null);
    }

    /**
     * DeviceSetCleanPerferenceInfo(type, value): type 1 sets suction 0..3 or water level 10..13
     * (water needs the tank and the mop), type 2 turns cleaning twice on (1) or off (0).
     */
    static synchronized void preference(int devId, int type, int value) {
        if (!owned(devId)) {
            NativeCaller.reply(3044, REFUSED, null);
            return;
        }
        Robot robot = robot(devId);
        int result = 0;
        if (type == 1 && value >= 0 && value <= 3) {
            robot.suction = value;
        } else if (type == 1 && value >= 10 && value <= 13 && robot.dustBoxType >= 2 && robot.mopType != 0) {
            robot.waterLevel = value;
        } else if (type == 2 && (value == 0 || value == 1)) {
            robot.repeat = value;
        } else {
            result = REFUSED;
        }
        NativeCaller.reply(3044, result, null);
        report(devId);
    }

    /** DeviceGetIntoModeIdle: 5 edge, 4 spiral, 7 scrubbing, 8 explore; answered as 3047. */
    static synchronized void intoModeIdle(int devId, int mode) {
        int idle = mode == 5 ? EDGE_IDLE : mode == 4 ? SPIRAL_IDLE : mode == 7 ? MOP_IDLE
                : mode == 8 ? EXPLORE_IDLE : -1;
        Robot robot = robot(devId);
        if (!owned(devId) || idle < 0 || !idle(robot.workMode)) {
            NativeCaller.reply(3047, REFUSED, null);
            return;
        }
        robot.workMode = idle;
        NativeCaller.reply(3047, 0, null);
        report(devId);
    }

    /**
     * DeviceManualCtrl: 10 takes the robot into manual mode; then 1 forward, 2 left, 3 right,
     * 4 back, 5 stop. An auto-clean stop (3010 with 0) leaves manual mode.
     */
    static synchronized void manual(int devId, int mode) {
        if (!owned(devId)) {
            return;
        }
        Robot robot = robot(devId);
        if (mode == 10) {
            if (!docking(robot.workMode)) {
                ended(devId, robot, false);
                SimMap.stopCleaning(devId, false);
                robot.workMode = MANUAL;
                robot.onDock = false;
                robot.manualMoves = 0;
            }
            report(devId);
        } else if (robot.workMode == MANUAL && mode >= 1 && mode <= 5) {
            if (mode != 5) {
                robot.manualMoves++;
            }
            robot.lastManual = mode;
        }
    }

    /** DeviceAutoEcoClean: the first-clean guide's auto clean with eco suction. */
    static synchronized void autoEcoClean(int devId) {
        if (owned(devId)) {
            robot(devId).suction = 1;
        }
        clean(3010, devId, 1);
    }

    /** DeviceForceRebuildMap: the robot sets out to explore its home anew (3521). */
    static synchronized void rebuildMap(int devId) {
        if (!owned(devId)) {
            NativeCaller.reply(3521, REFUSED, null);
            return;
        }
        Robot robot = robot(devId);
        int result = running(robot.workMode) || docking(robot.workMode) ? REFUSED
                : start(devId, robot, 3046, EXPLORE_RUN);
        NativeCaller.reply(3521, result, null);
        report(devId);
    }

    // ---------------------------------------------------------------- the report

    private static boolean idle(int mode) {
        return !running(mode) && !docking(mode) && mode != MANUAL;
    }

    /**
     * A map poll names the edit mode of the app (0x100 clean areas, 0x200 spot): an idle robot
     * waits in that mode.
     */
    static synchronized void editMode(int devId, int mask) {
        Robot robot = robot(devId);
        int before = robot.workMode;
        if (idle(robot.workMode) && (mask & 0x100) != 0) {
            robot.workMode = AREA_IDLE;
        } else if (idle(robot.workMode) && (mask & 0x200) != 0) {
            robot.workMode = SPOT_IDLE;
        }
        if (robot.workMode != before) {
            report(devId);
        }
    }

    /** The command code of the last clean started (3010 before any). */
    static synchronized int cleanCode(int devId) {
        int code = robot(devId).cleanCode;
        return code == 0 ? 3010 : code;
    }

    /** The status section of the map data: work mode, charging, battery, clean time and area. */
    static synchronized int[] statusSection(int devId) {
        Robot robot = robot(devId);
        return new int[]{robot.workMode, robot.onDock ? 1 : 0, 100 + (int) Math.round(robot.battery),
                robot.cleanSeconds / 60, cleanArea(devId, robot)};
    }

    /** The status push 3500 with the keys the home screen reads. */
    static synchronized void report(int devId) {
        Robot robot = robot(devId);
        JsonObject info = new JsonObject();
        SimMap.RobotMap map = SimMap.current(devId);
        // the robot has a saved memory map to clean areas and spots on
        info.addProperty("areaCleanFlag", map != null ? 1 : 0);
        info.addProperty("cleanTime", robot.cleanSeconds / 60);
        // the battery travels as 100 + percent
        info.addProperty("battary", 100 + (int) Math.round(robot.battery));
        info.addProperty("cleanSize", cleanArea(devId, robot));
        info.addProperty("chargeStatus", robot.onDock ? 1 : 0);
        info.addProperty("workMode", robot.workMode);
        info.addProperty("cleanPerference", robot.suction);
        info.addProperty("repeatClean", robot.repeat);
        info.addProperty("map_head_id", map != null ? map.id : 0);
        info.addProperty("type", robot.faultType);
        info.addProperty("faultCode", robot.faultCode);
        info.addProperty("waterlevel", robot.waterLevel);
        info.addProperty("dustBox_type", robot.dustBoxType);
        info.addProperty("mop_type", robot.mopType);
        NativeCaller.reply(3500, 0, info);
    }

    /**
     * Lets the given seconds pass for the robot: it cleans (time, and battery by suction; moving
     * one route step a second when move is set, else its map's clock moves it), finishes its route
     * (twice with the repeat flag) and goes back to the dock, goes home when the battery is low,
     * docks, and charges on the dock.
     */
    static synchronized void pass(int devId, int seconds, boolean move) {
        Robot robot = robot(devId);
        for (int s = 0; s < seconds; s++) {
            if (running(robot.workMode)) {
                robot.cleanSeconds++;
                // about 1 % a minute at normal suction, twice that with turbo
                robot.battery = Math.max(0, robot.battery - drain(robot.suction));
                if (move) {
                    SimMap.step(devId);
                }
                SimMap.Robot motion = SimMap.robot(devId);
                if (robot.workMode == SPOT_GOING && motion.routeIndex > 0) {
                    robot.workMode = SPOT_RUN;
                }
                boolean routeDone = motion.routeIndex >= motion.route.size();
                if (routeDone && robot.repeat == 1 && !robot.secondPass && robot.cleanCode != 3503) {
                    robot.secondPass = true;
                    robot.doneArea += SimMap.cleanedArea(devId);
                    SimMap.startCleaning(devId, robot.cleanCode == 3009 ? SimMap.Route.AREAS : SimMap.Route.WHOLE, false);
                } else if (routeDone) {
                    ended(devId, robot, false);
                    SimMap.stopCleaning(devId, false);
                    robot.workMode = CLEAN_DONE_DOCKING;
                    robot.dockingSeconds = 0;
                    robot.faultType = 3;
                    robot.faultCode = TIP_CLEAN_DONE_GO_HOME;
                } else if (robot.battery <= LOW_BATTERY) {
                    ended(devId, robot, true);
                    SimMap.stopCleaning(devId, false);
                    robot.workMode = DOCKING;
                    robot.dockingSeconds = 0;
                    robot.faultType = 3;
                    robot.faultCode = TIP_LOW_BATTERY_GO_HOME;
                }
            } else if (docking(robot.workMode)) {
                if (++robot.dockingSeconds >= DOCKING_SECONDS) {
                    SimMap.toDock(devId);
                    robot.workMode = AUTO_IDLE;
                    robot.onDock = true;
                    robot.faultType = 3;
                    robot.faultCode = TIP_CHARGING;
                }
            } else if (robot.onDock && robot.battery < 100) {
                robot.battery = Math.min(100, robot.battery + 1.0 / 6);
                if (robot.battery == 100) {
                    robot.faultType = 3;
                    robot.faultCode = TIP_CHARGED;
                }
            }
        }
    }

    private static double drain(int suction) {
        return suction == 3 ? 2.0 / 60 : suction == 1 ? 0.5 / 60 : suction == 0 ? 0.3 / 60 : 1.0 / 60;
    }

    private static synchronized void tick() {
        int devId = NativeCaller.selectedDevice();
        if (devId > 0 && owned(devId)) {
            pass(devId, TICK_SECONDS, false);
            report(devId);
        }
    }

    private static synchronized void startTicker() {
        if (sTicker == null) {
            sTicker = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "robot-clock");
                thread.setDaemon(true);
                return thread;
            });
            sTicker.scheduleWithFixedDelay(SimRobot::tick, TICK_SECONDS, TICK_SECONDS, TimeUnit.SECONDS);
        }
    }

    // ---------------------------------------------------------------- state for the other parts

    /** The robot's work mode as the status report gives it. */
    public static synchronized int workMode(int devId) {
        return robot(devId).workMode;
    }

    /** The battery level in percent. */
    public static synchronized int battery(int devId) {
        return (int) Math.round(robot(devId).battery);
    }

    public static synchronized boolean onDock(int devId) {
        return robot(devId).onDock;
    }

    public static synchronized int suction(int devId) {
        return robot(devId).suction;
    }

    public static synchronized int waterLevel(int devId) {
        return robot(devId).waterLevel;
    }

    public static synchronized int repeat(int devId) {
        return robot(devId).repeat;
    }

    /** How often the robot was asked to call out where it is. */
    public static synchronized int located(int devId) {
        return robot(devId).located;
    }

    /** The number of moves driven by hand in manual mode, and the last manual command. */
    public static synchronized int manualMoves(int devId) {
        return robot(devId).manualMoves;
    }

    public static synchronized int lastManual(int devId) {
        return robot(devId).lastManual;
    }

    // ---------------------------------------------------------------- what happens at the robot

    /** The user fits a dust box type (0/1 dust only, 2/3 with water tank) and a mop (0 none). */
    public static synchronized void fit(int devId, int dustBoxType, int mopType) {
        Robot robot = robot(devId);
        robot.dustBoxType = dustBoxType;
        robot.mopType = mopType;
    }

    /** The battery level in percent, as the robot measures it. */
    /** The robot loses (false) or gets back (true) its connection. */
    public static synchronized void setOnline(int devId, boolean online) {
        robot(devId).online = online;
    }

    public static synchronized void setBattery(int devId, int percent) {
        robot(devId).battery = Math.max(0, Math.min(100, percent));
    }

    /** Time passes at the robot (the seconds are simulated at once); the selected one reports. */
    public static void elapse(int devId, int seconds) {
        synchronized (SimRobot.class) {
            pass(devId, seconds, true);
            if (devId == NativeCaller.selectedDevice()) {
                report(devId);
            }
        }
    }
}
