/*
 * Part of the native stand-in (see NativeCaller): each robot's cleaning records. The robot writes
 * one when a clean it ran ends (SimRobot calls cleanEnded), with its times, area, mode and a PNG
 * picture of the cleaned map.
 */
package com.quadanex.cleanrobot.nativecaller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class SimRecords {

    /** Result code of 3006 when no record matched. */
    static final int ERR_NO_SUCH_RECORD = 14001;

    /** The colour outside the map in a record picture (the detail screen crops it away). */
    static final int BACKGROUND = 0xFFE3E3E6;
    private static final int FLOOR = 0xFFFFFFFF;
    private static final int WALL = 0xFF4A4A4A;
    private static final int CLEANED = 0xFF3C8CE6;

    static final class Record {
        long taskId;
        long beginTime;
        long endTime;
        int totalArea;
        int cleanType;
        int ecoMode;
        int repeatClean;
        int waterLevel;
        int mapId;
        String mapName;
        String planName;
        byte[] image;
    }

    private static final Map<Integer, List<Record>> RECORDS = new HashMap<>();

    private SimRecords() {
    }

    private static List<Record> of(int deviceId) {
        return RECORDS.computeIfAbsent(deviceId, k -> new ArrayList<>());
    }

    /**
     * Writes the record of a clean that ran from beginSec to endSec (seconds) over areaM2 square
     * metres with suction 0..3 (off, eco, normal, turbo). The task id is the start second, moved
     * on while another record has it.
     */
    static synchronized Record cleanEnded(int deviceId, long beginSec, long endSec, double areaM2,
                                          int cleanType, int suction, int repeatClean, int waterLevel,
                                          int mapId, String mapName, String planName) {
        List<Record> list = of(deviceId);
        long taskId = beginSec;
        for (boolean taken = true; taken; ) {
            taken = false;
            for (Record r : list) {
                if (r.taskId == taskId) {
                    taskId++;
                    taken = true;
                }
            }
        }
        Record record = new Record();
        record.taskId = taskId;
        record.beginTime = beginSec;
        record.endTime = Math.max(beginSec, endSec);
        record.totalArea = (int) Math.round(areaM2 * 100);
        record.cleanType = cleanType;
        // the record's ecoMode: 0 turbo, 1 normal, 2 eco, 3 off
        record.ecoMode = 3 - Math.max(0, Math.min(3, suction));
        record.repeatClean = repeatClean;
        record.waterLevel = waterLevel;
        record.mapId = mapId;
        record.mapName = mapName;
        record.planName = planName;
        record.image = picture(deviceId);
        list.add(record);
        return record;
    }

    /** The records, newest first, under the keys the app reads (3005 info.cleantask). */
    static synchronized JsonArray toJson(int deviceId) {
        List<Record> list = new ArrayList<>(of(deviceId));
        list.sort((a, b) -> a.beginTime != b.beginTime ? Long.compare(b.beginTime, a.beginTime)
                : Long.compare(b.taskId, a.taskId));
        JsonArray array = new JsonArray();
        for (Record r : list) {
            JsonObject task = new JsonObject();
            task.addProperty("taskId", r.taskId);
            task.addProperty("beginTime", r.beginTime);
            task.addProperty("endTime", r.endTime);
            task.addProperty("totalArea", r.totalArea);
            // minutes the clean took
            task.addProperty("cleanRate", (r.endTime - r.beginTime) / 60);
            task.addProperty("cleanType", r.cleanType);
            task.addProperty("Status", 0);
            task.addProperty("ecoMode", r.ecoMode);
            task.addProperty("repeatClean", r.repeatClean);
            task.addProperty("waterLevel", r.waterLevel);
            task.addProperty("mapId", r.mapId);
            task.addProperty("mapName", r.mapName);
            task.addProperty("planName", r.planName);
            array.add(task);
        }
        return array;
    }

    /** The record's picture, or null when the robot has no record with that task id. */
    static synchronized byte[] image(int deviceId, long taskId) {
        for (Record r : of(deviceId)) {
            if ((int) r.taskId == (int) taskId) return r.image;
        }
        return null;
    }

    /** Whether the robot has a record of that task made on that map (SimPlans restores maps). */
    static synchronized boolean hasRecord(int deviceId, long taskId, int mapId) {
        for (Record r : of(deviceId)) {
            if ((int) r.taskId == (int) taskId && r.mapId == mapId) return true;
        }
        return false;
    }

    static synchronized int deleteTask(int deviceId, long taskId) {
        return of(deviceId).removeIf(r -> (int) r.taskId == (int) taskId) ? 0 : ERR_NO_SUCH_RECORD;
    }

    /** Deletes the records that began from fromSec to toSec; none matching is no error. */
    static synchronized int deleteBetween(int deviceId, long fromSec, long toSec) {
        of(deviceId).removeIf(r -> r.beginTime >= fromSec && r.beginTime <= toSec);
        return 0;
    }

    /**
     * The map the robot cleaned, one pixel a cell, north up: walls dark, floor white, the cells
     * this clean covered blue, unexplored cells in the background colour.
     */
    static byte[] picture(int deviceId) {
        SimMap.RobotMap map = SimMap.current(deviceId);
        BufferedImage image = new BufferedImage(map.sizeX, map.sizeY, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < map.grid.length; i++) {
            byte value = map.grid[i];
            int colour = value == SimMap.OBSTACLE ? WALL
                    : value >= 10 + SimMap.CLEANED ? CLEANED
                    : SimMap.roomOf(value) != 0 || value == SimMap.FLOOR ? FLOOR : BACKGROUND;
            image.setRGB(i % map.sizeX, map.sizeY - 1 - i / map.sizeX, colour);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }
}
