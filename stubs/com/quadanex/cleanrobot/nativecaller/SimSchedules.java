/*
 * Part of the native stand-in (see NativeCaller): each robot's cleaning schedules, kept as the
 * 26-byte records the app sends (little endian: map id, plan id, order id, minute of the day,
 * weekday mask, then one byte each for clean mode, suction, water, twice, enable and repeat).
 */
package com.quadanex.cleanrobot.nativecaller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SimSchedules {

    static final int RECORD_LENGTH = 26;

    /** Result codes of 3512 and 3513 when the robot refuses. */
    static final int ERR_BAD_RECORD = 13001;
    static final int ERR_NO_SUCH_SCHEDULE = 13002;

    private static final Map<Integer, List<byte[]>> SCHEDULES = new HashMap<>();

    private SimSchedules() {
    }

    private static List<byte[]> of(int deviceId) {
        return SCHEDULES.computeIfAbsent(deviceId, k -> new ArrayList<>());
    }

    private static ByteBuffer read(byte[] record) {
        return ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Adds the record, or replaces the one with the same order id. Returns 0 or the refusal code:
     * a record that is not 26 bytes, a minute outside the day, a weekday mask outside the seven
     * days or empty, an unknown mode, suction or water level.
     */
    static synchronized int save(int deviceId, byte[] record) {
        if (record == null || record.length != RECORD_LENGTH) return ERR_BAD_RECORD;
        ByteBuffer in = read(record);
        int minute = in.getInt(12);
        int weekdays = in.getInt(16);
        int mode = record[20];
        int power = record[21];
        int water = record[22];
        if (minute < 0 || minute >= 24 * 60 || weekdays <= 0 || weekdays > 0x7f
                || (mode != 1 && mode != 3 && mode != 4) || power < 0 || power > 3
                || water < 10 || water > 13) {
            return ERR_BAD_RECORD;
        }
        List<byte[]> list = of(deviceId);
        int orderId = in.getInt(8);
        for (int i = 0; i < list.size(); i++) {
            if (read(list.get(i)).getInt(8) == orderId) {
                list.set(i, record.clone());
                return 0;
            }
        }
        list.add(record.clone());
        return 0;
    }

    static synchronized int delete(int deviceId, int orderId) {
        List<byte[]> list = of(deviceId);
        for (int i = 0; i < list.size(); i++) {
            if (read(list.get(i)).getInt(8) == orderId) {
                list.remove(i);
                return 0;
            }
        }
        return ERR_NO_SUCH_SCHEDULE;
    }

    /**
     * The robot's maps with their plans (3511 info.mapinfo: mapid, mapname, planinfo[planid,
     * planname]).
     */
    static JsonArray mapInfo(int deviceId) {
        JsonArray maps = new JsonArray();
        synchronized (SimMap.class) {
            for (SimMap.RobotMap map : SimMap.maps(deviceId)) {
                JsonObject mapInfo = new JsonObject();
                mapInfo.addProperty("mapid", map.id);
                mapInfo.addProperty("mapname", map.name);
                JsonArray plans = new JsonArray();
                for (SimMap.Plan plan : map.plans) {
                    JsonObject planInfo = new JsonObject();
                    planInfo.addProperty("planid", plan.id);
                    planInfo.addProperty("planname", plan.name);
                    plans.add(planInfo);
                }
                mapInfo.add("planinfo", plans);
                maps.add(mapInfo);
            }
        }
        return maps;
    }

    /** The schedules under the keys the app reads (3511 info.taskList). */
    static synchronized JsonArray toJson(int deviceId) {
        JsonArray array = new JsonArray();
        for (byte[] record : of(deviceId)) {
            ByteBuffer in = read(record);
            JsonObject task = new JsonObject();
            task.addProperty("mapid", in.getInt(0));
            task.addProperty("planid", in.getInt(4));
            task.addProperty("orderid", in.getInt(8));
            task.addProperty("day_time", in.getInt(12));
            task.addProperty("weekday", in.getInt(16));
            task.addProperty("cleanmode", record[20]);
            task.addProperty("windpower", record[21]);
            task.addProperty("waterlevel", record[22]);
            task.addProperty("twiceclean", record[23]);
            task.addProperty("enable", record[24]);
            task.addProperty("repeat", record[25]);
            array.add(task);
        }
        return array;
    }
}
