/*
 * Part of the native stand-in (see NativeCaller): ties the robot's map (SimMap) to the rest of
 * the robot. While a clean runs it moves the robot one route step a second and sends the selected
 * robot's pose (4017); it answers the map requests that change what the robot does (spot clean,
 * the edit modes the map polls ask for) and gives the map head's status section.
 */
package com.quadanex.cleanrobot.nativecaller;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class SimMapClock {

    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "robot-map-clock");
        thread.setDaemon(true);
        return thread;
    });

    private static boolean started;

    private SimMapClock() {
    }

    /** The robot moves a step a second while it cleans. */
    static synchronized void start() {
        if (!started) {
            started = true;
            CLOCK.scheduleAtFixedRate(SimMapClock::tick, 1, 1, TimeUnit.SECONDS);
        }
    }

    private static void tick() {
        int device = NativeCaller.selectedDevice();
        if (device != 0 && SimMap.step(device)) {
            NativeCaller.replyBytes(4017, 1, SimMap.pose(device));
        }
    }

    /**
     * The mask is an int for robots whose control version is 4.0 or newer (or unknown), else a
     * short, as the app's RobotMapApi expects from the version the device list gives.
     */
    static boolean intMask(int device) {
        JsonArray devices = SimAccounts.devices(NativeCaller.uid());
        if (devices == null) {
            return true;
        }
        for (JsonElement element : devices) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("devid") && item.get("devid").getAsInt() == device && item.has("ctrlversion")) {
                String[] parts = item.get("ctrlversion").getAsString().replaceAll("[^0-9.]", "").split("\\.");
                try {
                    return parts.length == 0 || parts[0].isEmpty() || Integer.parseInt(parts[0]) >= 4;
                } catch (NumberFormatException e) {
                    return true;
                }
            }
        }
        return true;
    }

    /** workMode, chargeStatus, battery, clean time, clean area of the status section. */
    static int[] status(int device) {
        return SimRobot.statusSection(device);
    }

    /** What the robot does when the map poll names an edit mode. */
    static void editMode(int device, int mask) {
        SimRobot.editMode(device, mask);
    }

    /** Spot clean at a point of the current map; the robot (SimRobot) keeps the work mode. */
    static boolean navigate(int device, int mapHeadId, int action, float x, float y) {
        if (device == 0 || SimMap.current(device).id != mapHeadId) {
            return false;
        }
        if (action == 1) {
            SimMap.Robot robot = SimMap.robot(device);
            boolean resume = SimRobot.workMode(device) == SimRobot.SPOT_PAUSE && robot.spotX == x && robot.spotY == y;
            SimMap.setSpot(device, x, y);
            if (!SimRobot.spot(device, 1)) {
                return false;
            }
            SimMap.startCleaning(device, SimMap.Route.SPOT, resume);
            start();
            return true;
        }
        if (!SimRobot.spot(device, action)) {
            return false;
        }
        if (action == 2 || action == 3) {
            SimMap.stopCleaning(device, true);
        } else {
            SimMap.stopCleaning(device, false);
            SimMap.setSpot(device, SimMap.NO_POINT, SimMap.NO_POINT);
        }
        return true;
    }
}
