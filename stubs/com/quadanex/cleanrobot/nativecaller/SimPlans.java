/*
 * Part of the native stand-in (see NativeCaller): what the app changes in a robot's maps (SimMap
 * keeps them). A robot offers a map it has explored, keeps or drops it as the app says, merges and
 * splits rooms, renames maps and rooms, keeps room plans, switches its current map and plan,
 * deletes maps and plans (a deleted map stays in its history and can be restored from a cleaning
 * record of it). After a change it sends its current map again (4016) a moment later, as a robot
 * does.
 */
package com.quadanex.cleanrobot.nativecaller;

import com.google.gson.JsonObject;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SimPlans {

    /** Result of 3518 when the line does not divide the room. */
    static final int SPLIT_REFUSED = 111101;
    /** Result of a request the robot cannot carry out (unknown map, room or plan, a limit). */
    static final int REFUSED = 13003;
    static final int MAX_MAPS = 5;
    static final int MAX_PLANS = 10;
    /** What the robot sends with a changed map: every section the plan editor reads. */
    static final int MAP_MASK = 30971;

    /** Per device: the explored map waiting to be kept, and the deleted maps. */
    private static final Map<Integer, SimMap.RobotMap> WAITING = new HashMap<>();
    private static final Map<Integer, List<SimMap.RobotMap>> DELETED = new HashMap<>();
    private static int nextMapId = 501;
    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "robot-map-update");
        thread.setDaemon(true);
        return thread;
    });

    private SimPlans() {
    }

    /**
     * The robot has explored a home and offers the map (push 4021): type 1 when it has no saved
     * map yet, 2 when the new map comes beside the saved ones.
     */
    public static synchronized void offerExploredMap(int deviceId) {
        SimMap.RobotMap map = SimMap.newHome(nextMapId++, "");
        WAITING.put(deviceId, map);
        JsonObject info = new JsonObject();
        info.addProperty("map_type", SimMap.maps(deviceId).isEmpty() ? 1 : 2);
        info.addProperty("map_head_id", map.id);
        NativeCaller.pushText(4021, info);
    }

    /** 3520: keep (1) or drop (0) the waiting map; a kept map becomes the current one. */
    static synchronized int keepWaitingMap(int deviceId, int keep) {
        SimMap.RobotMap map = WAITING.remove(deviceId);
        if (map == null) {
            return REFUSED;
        }
        if (keep == 1) {
            SimMap.Robot robot = SimMap.robot(deviceId);
            if (robot.maps.size() >= MAX_MAPS) {
                return REFUSED;
            }
            robot.maps.add(map);
            robot.current = map;
        }
        return 0;
    }

    /**
     * After a change the robot works out its map again and sends it (4016) a moment after its
     * answer, as the app expects.
     */
    static void sendMapLater(int deviceId) {
        // counted from when the answer has gone out
        NativeCaller.afterReplies(() -> LATER.schedule(() -> NativeCaller.replyBytes(4016, 1, currentMap(deviceId)),
                300, TimeUnit.MILLISECONDS));
    }

    /** The robot has saved another map, which is not its current one; returns its id. */
    public static synchronized int saveAnotherMap(int deviceId, String name) {
        SimMap.RobotMap map = SimMap.newHome(nextMapId++, name);
        SimMap.maps(deviceId).add(map);
        return map.id;
    }

    /** The current map with the sections the app reads, as the robot sends it after a change. */
    public static byte[] currentMap(int deviceId) {
        return SimMap.globalInfo(deviceId, MAP_MASK, SimMapClock.intMask(deviceId), SimMapClock.status(deviceId));
    }

    private static SimMap.RobotMap map(int deviceId, int mapId) {
        for (SimMap.RobotMap map : SimMap.maps(deviceId)) {
            if (map.id == mapId) {
                return map;
            }
        }
        return null;
    }

    private static int freeRoomId(SimMap.RobotMap map) {
        for (int id = 10; id < 10 + SimMap.CLEANED; id++) {
            if (map.room((byte) id) == null) {
                return id;
            }
        }
        return -1;
    }

    /**
     * 3518, DeviceArrageRoom: payload {1, n, id1..idn}; the rooms, which must form one connected
     * group, become the first of them.
     */
    static synchronized int merge(int deviceId, int mapId, byte[] payload) {
        SimMap.RobotMap map = map(deviceId, mapId);
        if (map == null || payload == null || payload.length < 2 || payload[0] != 1
                || payload[1] < 2 || payload.length < 2 + payload[1]) {
            return REFUSED;
        }
        List<Integer> group = new ArrayList<>();
        for (int i = 0; i < payload[1]; i++) {
            int index = indexOf(map, payload[2 + i]);
            if (index < 0 || group.contains(index)) {
                return REFUSED;
            }
            group.add(index);
        }
        boolean[][] links = SimMap.links(map);
        List<Integer> reached = new ArrayList<>();
        reached.add(group.get(0));
        for (int i = 0; i < reached.size(); i++) {
            for (int other : group) {
                if (links[reached.get(i)][other] && !reached.contains(other)) {
                    reached.add(other);
                }
            }
        }
        if (reached.size() != group.size()) {
            return REFUSED;
        }
        byte keep = payload[2];
        for (int i = 1; i < payload[1]; i++) {
            byte gone = payload[2 + i];
            relabel(map, gone, keep);
            map.rooms.remove(map.room(gone));
            for (SimMap.Plan plan : map.plans) {
                Byte type = plan.rooms.remove(gone);
                if (type != null && !plan.rooms.containsKey(keep)) {
                    plan.rooms.put(keep, type);
                }
            }
        }
        SimMap.placeLabels(map);
        return 0;
    }

    private static int indexOf(SimMap.RobotMap map, byte roomId) {
        for (int i = 0; i < map.rooms.size(); i++) {
            if (map.rooms.get(i).id == roomId) {
                return i;
            }
        }
        return -1;
    }

    private static void relabel(SimMap.RobotMap map, byte from, byte to) {
        for (int i = 0; i < map.grid.length; i++) {
            if (SimMap.roomOf(map.grid[i]) == from) {
                map.grid[i] = (byte) (map.grid[i] - from + to);
            }
        }
    }

    /**
     * 3518, DeviceSplitRoom: the room's cells on the left of the line from (x1, y1) to (x2, y2)
     * become a new room. The line must cut the room in two.
     */
    static synchronized int split(int deviceId, int mapId, int roomId, float x1, float y1, float x2, float y2) {
        SimMap.RobotMap map = map(deviceId, mapId);
        SimMap.Room room = map == null ? null : map.room((byte) roomId);
        int newId = map == null ? -1 : freeRoomId(map);
        if (room == null || newId < 0 || (x1 == x2 && y1 == y2)) {
            return REFUSED;
        }
        List<Integer> left = new ArrayList<>();
        int right = 0;
        for (int i = 0; i < map.grid.length; i++) {
            if (SimMap.roomOf(map.grid[i]) != roomId) {
                continue;
            }
            float x = map.minX + (i % map.sizeX + 0.5f) * map.resolution;
            float y = map.minY + (i / map.sizeX + 0.5f) * map.resolution;
            float side = (x2 - x1) * (y - y1) - (y2 - y1) * (x - x1);
            if (side > 0) {
                left.add(i);
            } else {
                right++;
            }
        }
        if (left.isEmpty() || right == 0) {
            return SPLIT_REFUSED;
        }
        for (int i : left) {
            map.grid[i] = (byte) (map.grid[i] - roomId + newId);
        }
        SimMap.Room part = new SimMap.Room((byte) newId, room.name + " 2");
        part.cleanState = room.cleanState;
        map.rooms.add(map.rooms.indexOf(room) + 1, part);
        for (SimMap.Plan plan : map.plans) {
            Byte type = plan.rooms.get(room.id);
            if (type != null) {
                plan.rooms.put(part.id, type);
            }
        }
        SimMap.placeLabels(map);
        return 0;
    }

    private static String name(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
    }

    /**
     * 3505, UserSetPlanParams: names the map, names the rooms and stores the plan with its rooms
     * (35-byte records: id, name length, name, clean state at 34; in cleaning order) and its
     * restricted areas (92-byte records: id, type, count, 10 points, little-endian).
     */
    static synchronized int savePlan(int deviceId, int mapId, int planId, String planName, String mapName,
                                     byte[] rooms, int areaCount, byte[] areas) {
        SimMap.RobotMap map = map(deviceId, mapId);
        if (map == null || planId <= 0 || rooms == null || rooms.length % 35 != 0 || areaCount < 0
                || areaCount > SimMap.MAX_AREAS || (areaCount > 0 && (areas == null || areas.length < areaCount * 92))) {
            return REFUSED;
        }
        SimMap.Plan plan = null;
        for (SimMap.Plan saved : map.plans) {
            if (saved.id == planId) {
                plan = saved;
            }
        }
        if (plan == null) {
            if (map.plans.size() >= MAX_PLANS) {
                return REFUSED;
            }
            plan = new SimMap.Plan(planId, "");
            map.plans.add(plan);
        }
        Map<Byte, Byte> order = new LinkedHashMap<>();
        for (int offset = 0; offset < rooms.length; offset += 35) {
            SimMap.Room room = map.room(rooms[offset]);
            int length = rooms[offset + 1];
            if (room == null || length < 0 || length > 32) {
                continue;
            }
            if (length > 0) {
                room.name = name(rooms, offset + 2, length);
            }
            if (rooms[offset + 34] > 0) {
                order.put(room.id, rooms[offset + 34]);
            }
        }
        plan.name = planName == null ? "" : planName;
        plan.rooms.clear();
        plan.rooms.putAll(order);
        plan.walls.clear();
        ByteBuffer buffer = areas == null ? null : ByteBuffer.wrap(areas).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < areaCount; i++) {
            int id = buffer.getInt();
            int type = buffer.getInt();
            int count = Math.max(0, Math.min(SimMap.MAX_AREAS, buffer.getInt()));
            float[] xy = new float[count * 2];
            for (int j = 0; j < SimMap.MAX_AREAS * 2; j++) {
                float value = buffer.getFloat();
                if (j < xy.length) {
                    xy[j] = value;
                }
            }
            plan.walls.add(new SimMap.Area(id, type, xy));
        }
        if (mapName != null && !mapName.isEmpty()) {
            map.name = mapName;
        }
        map.currentPlanId = planId;
        return 0;
    }

    /**
     * 3523, UserSetRoomCleanPlan: the plan info of a map as the app encodes it (the CleanPlanInfo
     * layout). The robot takes its room names and states and its plans, and sets up one more plan
     * of the rooms marked for cleaning (all rooms when none is), which becomes the current plan.
     */
    static synchronized int setPlanInfo(int deviceId, byte[] bytes, int length) {
        if (bytes == null || length > bytes.length) {
            return REFUSED;
        }
        ByteBuffer in = ByteBuffer.wrap(bytes, 0, length).order(ByteOrder.nativeOrder());
        try {
            SimMap.RobotMap map = map(deviceId, in.getInt());
            if (map == null) {
                return REFUSED;
            }
            in.getShort();
            in.get();
            int mapCount = in.get();
            for (int i = 0; i < mapCount; i++) {
                in.getInt();
                int nameLength = in.get();
                in.position(in.position() + nameLength);
            }
            in.getInt();
            int roomCount = in.getInt();
            Map<Byte, String> names = new HashMap<>();
            Map<Byte, Byte> states = new HashMap<>();
            for (int i = 0; i < roomCount; i++) {
                byte id = in.get();
                byte[] name = new byte[in.get()];
                in.get(name);
                names.put(id, new String(name, StandardCharsets.UTF_8));
                states.put(id, in.get());
                in.getFloat();
                in.getFloat();
            }
            int planCount = in.get();
            if (planCount >= MAX_PLANS) {
                return REFUSED;
            }
            List<SimMap.Plan> plans = new ArrayList<>();
            for (int i = 0; i < planCount; i++) {
                int id = in.getInt();
                byte[] name = new byte[in.get()];
                in.get(name);
                SimMap.Plan plan = new SimMap.Plan(id, new String(name, StandardCharsets.UTF_8));
                in.getInt();
                in.getInt();
                int areaCount = in.getInt();
                for (int j = 0; j < areaCount; j++) {
                    int areaId = in.getInt();
                    int type = in.getInt();
                    int count = in.getInt();
                    float[] xy = new float[2 * Math.max(0, Math.min(SimMap.MAX_AREAS, count))];
                    for (int k = 0; k < SimMap.MAX_AREAS * 2; k++) {
                        float value = in.getFloat();
                        if (k < xy.length) {
                            xy[k] = value;
                        }
                    }
                    plan.walls.add(new SimMap.Area(areaId, type, xy));
                }
                int rooms = in.getInt();
                for (int j = 0; j < rooms; j++) {
                    plan.rooms.put(in.get(), in.get());
                }
                plans.add(plan);
            }
            for (SimMap.Room room : map.rooms) {
                if (names.containsKey(room.id)) {
                    if (!names.get(room.id).isEmpty()) {
                        room.name = names.get(room.id);
                    }
                    room.cleanState = states.get(room.id);
                }
            }
            int newId = 2;
            for (SimMap.Plan plan : plans) {
                newId = Math.max(newId, plan.id + 1);
            }
            SimMap.Plan added = new SimMap.Plan(newId, "Plan " + newId);
            for (SimMap.Room room : map.rooms) {
                if (room.cleanState > 0) {
                    added.rooms.put(room.id, (byte) 1);
                }
            }
            if (added.rooms.isEmpty()) {
                for (SimMap.Room room : map.rooms) {
                    added.rooms.put(room.id, (byte) 1);
                }
            }
            plans.add(added);
            map.plans.clear();
            map.plans.addAll(plans);
            map.currentPlanId = added.id;
            return 0;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            return REFUSED;
        }
    }

    /**
     * 3508, UserSelectMapPlan: ctrl 0 or 1 makes the map (and a plan id other than 0) the robot's
     * current one; ctrl 2 deletes the map. Returns the reply info, or null when refused.
     */
    static synchronized JsonObject selectMapPlan(int deviceId, int mapId, int planId, int ctrl) {
        SimMap.RobotMap map = map(deviceId, mapId);
        if (map == null || ctrl < 0 || ctrl > 2) {
            return null;
        }
        if (ctrl == 2) {
            deleteMap(deviceId, mapId);
        } else {
            if (planId != 0) {
                boolean known = false;
                for (SimMap.Plan plan : map.plans) {
                    known |= plan.id == planId;
                }
                if (!known) {
                    return null;
                }
                map.currentPlanId = planId;
            }
            SimMap.robot(deviceId).current = map;
        }
        JsonObject info = new JsonObject();
        info.addProperty("ctrl_type", ctrl);
        info.addProperty("map_head_id", mapId);
        info.addProperty("plan_id", map.currentPlanId);
        return info;
    }

    /** DeviceDeleteMap: the map goes to the robot's history; the next saved map becomes current. */
    static synchronized boolean deleteMap(int deviceId, int mapId) {
        SimMap.Robot robot = SimMap.robot(deviceId);
        SimMap.RobotMap map = map(deviceId, mapId);
        if (map == null || robot.maps.size() < 2) {
            return false;
        }
        robot.maps.remove(map);
        DELETED.computeIfAbsent(deviceId, d -> new ArrayList<>()).add(map);
        if (robot.current == map) {
            robot.current = robot.maps.get(0);
        }
        return true;
    }

    /** UserDeleteRoomCleanPlan: plan 1 (whole cleaning) stays. */
    static synchronized boolean deletePlan(int deviceId, int planId) {
        SimMap.RobotMap map = SimMap.current(deviceId);
        for (SimMap.Plan plan : map.plans) {
            if (plan.id == planId && planId != 1) {
                map.plans.remove(plan);
                if (map.currentPlanId == planId) {
                    map.currentPlanId = 1;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 3507, DeviceSetHistoryMap: a deleted map that the cleaning record was made on comes back as
     * the current map.
     */
    static synchronized int restoreMap(int deviceId, int mapId, int taskId) {
        SimMap.Robot robot = SimMap.robot(deviceId);
        List<SimMap.RobotMap> deleted = DELETED.get(deviceId);
        if (deleted == null || map(deviceId, mapId) != null || robot.maps.size() >= MAX_MAPS
                || !SimRecords.hasRecord(deviceId, taskId, mapId)) {
            return REFUSED;
        }
        for (SimMap.RobotMap map : deleted) {
            if (map.id == mapId) {
                deleted.remove(map);
                robot.maps.add(map);
                robot.current = map;
                return 0;
            }
        }
        return REFUSED;
    }
}
