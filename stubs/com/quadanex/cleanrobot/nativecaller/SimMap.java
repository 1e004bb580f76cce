/*
 * Part of the native stand-in (see NativeCaller): each robot's maps. A robot keeps its saved maps
 * (an occupancy grid with rooms, the dock, clean plans, and the clean areas and virtual walls the
 * app saved), its pose and its spot target. It answers map requests with zlib-compressed bytes in
 * the layout RobotMapApi reads (host byte order), and moves along a cleaning route while it cleans,
 * sending a 4017 pose at each step and marking the cells it cleaned.
 */
package com.quadanex.cleanrobot.nativecaller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

public final class SimMap {

    /** The "no point" value of a pose or target. */
    static final float NO_POINT = 1100f;
    /** Areas or walls a map keeps at most. */
    static final int MAX_AREAS = 10;
    /** Result of a map request naming another map than the robot's current one. */
    static final int ERR_WRONG_MAP = 13002;

    /** Cell values: 0 unknown, FLOOR floor outside the rooms, OBSTACLE a wall or furniture. */
    static final byte FLOOR = 1;
    static final byte OBSTACLE = -1;
    /** Room cells hold the room id (10..59); a cleaned room cell holds id + CLEANED. */
    static final int CLEANED = 50;

    /** An area or wall: type and points (x0, y0, x1, y1, ...) in metres. */
    static final class Area {
        int id;
        int type;
        float[] xy;

        Area(int id, int type, float[] xy) {
            this.id = id;
            this.type = type;
            this.xy = xy;
        }
    }

    static final class Room {
        byte id;
        String name;
        byte cleanState;
        /** Where the room's label goes, in metres. */
        float x;
        float y;
        boolean enabled = true;

        Room(byte id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Plan {
        int id;
        String name;
        final List<Area> walls = new ArrayList<>();
        /** room id -> clean type (1 = clean it). */
        final Map<Byte, Byte> rooms = new LinkedHashMap<>();

        Plan(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class RobotMap {
        int id;
        String name;
        int sizeX;
        int sizeY;
        float minX;
        float minY;
        float resolution;
        /** Row-major from minY upward. */
        byte[] grid;
        float dockX;
        float dockY;
        float dockAngle;
        final List<Room> rooms = new ArrayList<>();
        final List<Plan> plans = new ArrayList<>();
        int currentPlanId;
        final List<Area> walls = new ArrayList<>();
        final List<Area> areas = new ArrayList<>();
        /** The plan switch sent with the clean areas (reply key clean_plan_id). */
        int areaPlanFlag;

        float maxX() {
            return minX + sizeX * resolution;
        }

        float maxY() {
            return minY + sizeY * resolution;
        }

        int cell(float x, float y) {
            int cx = (int) Math.floor((x - minX) / resolution);
            int cy = (int) Math.floor((y - minY) / resolution);
            if (cx < 0 || cy < 0 || cx >= sizeX || cy >= sizeY) {
                return -1;
            }
            return cy * sizeX + cx;
        }

        Room room(byte id) {
            for (Room room : rooms) {
                if (room.id == id) {
                    return room;
                }
            }
            return null;
        }
    }

    static final class Robot {
        final List<RobotMap> maps = new ArrayList<>();
        RobotMap current;
        float x;
        float y;
        float angle;
        boolean cleaning;
        float spotX = NO_POINT;
        float spotY = NO_POINT;
        /** The poses of the running clean, for the history section. */
        final List<float[]> history = new ArrayList<>();
        final List<float[]> route = new ArrayList<>();
        int routeIndex;
    }

    private static final Map<Integer, Robot> ROBOTS = new HashMap<>();
    private static int nextMapId = 101;

    private SimMap() {
    }

    /** The robot of a device; a new one has explored its home once and saved that map. */
    static synchronized Robot robot(int deviceId) {
        Robot robot = ROBOTS.get(deviceId);
        if (robot == null) {
            robot = new Robot();
            RobotMap map = newHome(nextMapId++, "Map 1");
            robot.maps.add(map);
            robot.current = map;
            robot.x = map.dockX;
            robot.y = map.dockY + 0.3f;
            robot.angle = map.dockAngle;
            ROBOTS.put(deviceId, robot);
        }
        return robot;
    }

    static synchronized RobotMap current(int deviceId) {
        return robot(deviceId).current;
    }

    static synchronized List<RobotMap> maps(int deviceId) {
        return robot(deviceId).maps;
    }

    /** The robot forgets its saved maps (3504); it runs on the current one until it explores anew. */
    static synchronized void forgetMaps(int deviceId) {
        robot(deviceId).maps.clear();
    }

    /**
     * An 8 m by 6 m home at 5 cm cells: a living room on the left, a kitchen and a bedroom on the
     * right, doors between them, the dock against the living room's left wall.
     */
    static RobotMap newHome(int id, String name) {
        RobotMap map = new RobotMap();
        map.id = id;
        map.name = name;
        map.sizeX = 180;
        map.sizeY = 140;
        map.resolution = 0.05f;
        map.minX = -4.5f;
        map.minY = -3.5f;
        map.grid = new byte[map.sizeX * map.sizeY];
        fill(map, 10, 10, 170, 130, OBSTACLE);
        fill(map, 11, 11, 89, 129, (byte) 10);
        fill(map, 91, 11, 169, 69, (byte) 11);
        fill(map, 91, 71, 169, 129, (byte) 12);
        // doors: living room to kitchen and bedroom, kitchen to bedroom
        fill(map, 90, 50, 90, 64, (byte) 10);
        fill(map, 120, 70, 134, 70, (byte) 11);
        map.rooms.add(new Room((byte) 10, "Living room"));
        map.rooms.add(new Room((byte) 11, "Kitchen"));
        map.rooms.add(new Room((byte) 12, "Bedroom"));
        placeLabels(map);
        map.dockX = map.minX + 12 * map.resolution;
        map.dockY = map.minY + 40 * map.resolution;
        map.dockAngle = 0f;
        Plan whole = new Plan(1, "");
        for (Room room : map.rooms) {
            whole.rooms.put(room.id, (byte) 1);
        }
        map.plans.add(whole);
        map.currentPlanId = whole.id;
        return map;
    }

    private static void fill(RobotMap map, int x0, int y0, int x1, int y1, byte value) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                map.grid[y * map.sizeX + x] = value;
            }
        }
    }

    /** Puts each room's label at the centre of its cells. */
    static void placeLabels(RobotMap map) {
        for (Room room : map.rooms) {
            long sumX = 0;
            long sumY = 0;
            int count = 0;
            for (int i = 0; i < map.grid.length; i++) {
                if (roomOf(map.grid[i]) == room.id) {
                    sumX += i % map.sizeX;
                    sumY += i / map.sizeX;
                    count++;
                }
            }
            if (count > 0) {
                room.x = map.minX + (sumX / (float) count + 0.5f) * map.resolution;
                room.y = map.minY + (sumY / (float) count + 0.5f) * map.resolution;
            }
        }
    }

    /** The room id a cell belongs to, cleaned or not; 0 for no room. */
    static int roomOf(byte value) {
        if (value >= 10 + CLEANED) {
            return value - CLEANED;
        }
        return value >= 10 ? value : 0;
    }

    /** Two rooms are linked when a cell of one touches a cell of the other. */
    static boolean[][] links(RobotMap map) {
        int n = map.rooms.size();
        Map<Integer, Integer> index = new HashMap<>();
        for (int i = 0; i < n; i++) {
            index.put((int) map.rooms.get(i).id, i);
        }
        boolean[][] linked = new boolean[n][n];
        for (int y = 0; y < map.sizeY; y++) {
            for (int x = 0; x < map.sizeX; x++) {
                Integer a = index.get(roomOf(map.grid[y * map.sizeX + x]));
                if (a == null) {
                    continue;
                }
                Integer right = x + 1 < map.sizeX ? index.get(roomOf(map.grid[y * map.sizeX + x + 1])) : null;
                Integer up = y + 1 < map.sizeY ? index.get(roomOf(map.grid[(y + 1) * map.sizeX + x])) : null;
                for (Integer b : new Integer[]{right, up}) {
                    if (b != null && !b.equals(a)) {
                        linked[a][b] = true;
                        linked[b][a] = true;
                    }
                }
            }
        }
        return linked;
    }

    /** The points of each clean area (walls false) or wall the robot keeps for its current map. */
    public static synchronized List<float[]> saved(int deviceId, boolean walls) {
        List<float[]> points = new ArrayList<>();
        for (Area area : walls ? current(deviceId).walls : current(deviceId).areas) {
            points.add(area.xy.clone());
        }
        return points;
    }

    /** How many maps the robot has saved. */
    public static synchronized int savedMaps(int deviceId) {
        return robot(deviceId).maps.size();
    }

    /** Where the robot is, {x, y}. */
    public static synchronized float[] position(int deviceId) {
        Robot robot = robot(deviceId);
        return new float[]{robot.x, robot.y};
    }

    /** The spot the robot cleans around, {x, y}; NO_POINT twice when none. */
    public static synchronized float[] spot(int deviceId) {
        Robot robot = robot(deviceId);
        return new float[]{robot.spotX, robot.spotY};
    }

    // ------------------------------------------------------------------ bytes

    /** 4015: the sections the mask asks for, in RobotMapApi's order. */
    static synchronized byte[] globalInfo(int deviceId, int mask, boolean intMask, int[] status) {
        Robot robot = robot(deviceId);
        RobotMap map = robot.current;
        ByteBuffer out = buffer(map.grid.length + 64 * 1024);
        if (intMask) {
            out.putInt(mask);
        } else {
            out.putShort((short) mask);
        }
        if ((mask & 0x01) != 0) {
            for (int i = 0; i < 5; i++) {
                out.putInt(status[i]);
            }
        }
        if ((mask & 0x02) != 0) {
            putHead(out, map);
        }
        if ((mask & 0x04) != 0) {
            out.putInt(robot.history.size());
            for (float[] pose : robot.history) {
                out.putFloat(pose[0]);
                out.putFloat(pose[1]);
            }
        }
        if ((mask & 0x08) != 0) {
            out.putFloat(map.dockX);
            out.putFloat(map.dockY);
            out.putFloat(map.dockAngle);
        }
        if ((mask & 0x10) != 0) {
            putAreas(out, map.id, 0, map.walls);
        }
        if ((mask & 0x20) != 0) {
            putAreas(out, map.id, map.areaPlanFlag, map.areas);
        }
        if ((mask & 0x40) != 0) {
            out.putFloat(robot.spotX);
            out.putFloat(robot.spotY);
        }
        if ((mask & 0x80) != 0) {
            putPose(out, robot);
        }
        if ((mask & 0x800) != 0) {
            putPlans(out, robot, map);
        }
        if ((mask & 0x1000) != 0) {
            boolean[][] linked = links(map);
            for (boolean[] row : linked) {
                for (boolean link : row) {
                    out.put((byte) (link ? 1 : 0));
                }
            }
        }
        if ((mask & 0x2000) != 0) {
            out.putInt(map.rooms.size());
            for (Room room : map.rooms) {
                out.put(room.id);
                out.put((byte) (room.enabled ? 1 : 0));
            }
        }
        return deflate(out);
    }

    /** 4022: every saved map with its head and plans. */
    static synchronized byte[] allMaps(int deviceId) {
        Robot robot = robot(deviceId);
        List<byte[]> bodies = new ArrayList<>();
        for (RobotMap map : robot.maps) {
            ByteBuffer body = buffer(map.grid.length + 32 * 1024);
            body.putInt(0x02 | 0x800);
            putHead(body, map);
            putPlans(body, robot, map);
            byte[] bytes = new byte[body.position()];
            body.flip();
            body.get(bytes);
            bodies.add(bytes);
        }
        int total = 4;
        for (byte[] body : bodies) {
            total += 8 + body.length;
        }
        ByteBuffer out = buffer(total);
        out.putInt(bodies.size());
        for (int i = 0; i < bodies.size(); i++) {
            out.putInt(robot.maps.get(i).id);
            out.putInt(bodies.get(i).length);
        }
        for (byte[] body : bodies) {
            out.put(body);
        }
        return deflate(out);
    }

    /** 4017: the pose alone, not compressed. */
    static synchronized byte[] pose(int deviceId) {
        ByteBuffer out = buffer(16);
        putPose(out, robot(deviceId));
        return out.array();
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    private static void putHead(ByteBuffer out, RobotMap map) {
        out.putInt(map.id);
        out.putInt(1);
        out.putInt(0);
        out.putInt(map.sizeX);
        out.putInt(map.sizeY);
        out.putFloat(map.minX);
        out.putFloat(map.minY);
        out.putFloat(map.maxX());
        out.putFloat(map.maxY());
        out.putFloat(map.resolution);
        out.put(map.grid);
    }

    private static void putPose(ByteBuffer out, Robot robot) {
        out.putFloat(robot.x);
        out.putFloat(robot.y);
        out.putFloat(robot.angle);
        out.putFloat(robot.cleaning ? 1f : 0f);
    }

    /** AreaListInfo: each area takes 10 points' room, the unused ones zero. */
    private static void putAreas(ByteBuffer out, int mapId, int planId, List<Area> areas) {
        out.putInt(mapId);
        out.putInt(planId);
        out.putInt(areas.size());
        for (Area area : areas) {
            out.putInt(area.id);
            out.putInt(area.type);
            out.putInt(area.xy.length / 2);
            for (int i = 0; i < MAX_AREAS * 2; i++) {
                out.putFloat(i < area.xy.length ? area.xy[i] : 0f);
            }
        }
    }

    private static void putName(ByteBuffer out, String name) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        out.put((byte) bytes.length);
        out.put(bytes);
    }

    /** CleanPlanInfo of one map; the map list names all of the robot's maps. */
    private static void putPlans(ByteBuffer out, Robot robot, RobotMap map) {
        out.putInt(map.id);
        out.putShort((short) 0);
        out.put((byte) 1);
        out.put((byte) robot.maps.size());
        for (RobotMap saved : robot.maps) {
            out.putInt(saved.id);
            putName(out, saved.name);
        }
        out.putInt(map.currentPlanId);
        out.putInt(map.rooms.size());
        for (Room room : map.rooms) {
            out.put(room.id);
            putName(out, room.name);
            out.put(room.cleanState);
            out.putFloat(room.x);
            out.putFloat(room.y);
        }
        out.put((byte) map.plans.size());
        for (Plan plan : map.plans) {
            out.putInt(plan.id);
            putName(out, plan.name);
            putAreas(out, map.id, plan.id, plan.walls);
            out.putInt(plan.rooms.size());
            for (Map.Entry<Byte, Byte> room : plan.rooms.entrySet()) {
                out.put(room.getKey());
                out.put(room.getValue());
            }
        }
    }

    private static byte[] deflate(ByteBuffer out) {
        Deflater deflater = new Deflater();
        deflater.setInput(out.array(), 0, out.position());
        deflater.finish();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        while (!deflater.finished()) {
            bytes.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ areas and walls

    /**
     * Replaces a map's clean areas (walls false) or virtual walls and no-go areas (walls true)
     * with what the app sent; an entry with no points is one the user deleted. Returns the reply
     * info, or null when the request names another map or breaks the limits.
     */
    static synchronized JsonObject saveAreas(int deviceId, boolean walls, int mapHeadId, int planFlag,
                                             int[] types, int[] ids, int[] counts, float[] xy, int n) {
        RobotMap map = current(deviceId);
        if (mapHeadId != map.id || n < 0 || n > types.length || n > ids.length || n > counts.length) {
            return null;
        }
        List<Area> list = new ArrayList<>();
        int offset = 0;
        for (int i = 0; i < n; i++) {
            int count = counts[i];
            if (count < 0 || count > MAX_AREAS || offset + count * 2 > xy.length) {
                return null;
            }
            float[] points = new float[count * 2];
            System.arraycopy(xy, offset, points, 0, points.length);
            offset += points.length;
            if (count > 0) {
                list.add(new Area(ids[i], types[i], points));
            }
        }
        if (list.size() > MAX_AREAS) {
            return null;
        }
        List<Area> target = walls ? map.walls : map.areas;
        target.clear();
        target.addAll(list);
        if (!walls) {
            map.areaPlanFlag = planFlag;
        }
        JsonObject info = new JsonObject();
        info.addProperty("map_head_id", map.id);
        info.addProperty("clean_plan_id", walls ? 0 : map.areaPlanFlag);
        info.addProperty(walls ? "virwallcount" : "areacount", target.size());
        JsonArray array = new JsonArray();
        for (Area area : target) {
            JsonObject item = new JsonObject();
            item.addProperty("ID", area.id);
            item.addProperty("Type", area.type);
            item.addProperty("Count", area.xy.length / 2);
            JsonArray points = new JsonArray();
            for (int i = 0; i < area.xy.length; i += 2) {
                JsonObject point = new JsonObject();
                point.addProperty("PointX", area.xy[i]);
                point.addProperty("PointY", area.xy[i + 1]);
                points.add(point);
            }
            item.add("PointList", points);
            array.add(item);
        }
        info.add(walls ? "VirwallList" : "AreaList", array);
        return info;
    }

    // ------------------------------------------------------------------ moving

    /** Where a clean goes: the whole map, the clean areas, or around the spot target. */
    enum Route { WHOLE, AREAS, SPOT }

    /**
     * Starts (or resumes) a clean: a back-and-forth route over the floor the clean covers, rows
     * 0.3 m apart, skipping no-go areas. A new clean forgets the cells the last one cleaned.
     */
    static synchronized void startCleaning(int deviceId, Route kind, boolean resume) {
        Robot robot = robot(deviceId);
        RobotMap map = robot.current;
        robot.cleaning = true;
        if (resume && robot.routeIndex < robot.route.size()) {
            return;
        }
        robot.history.clear();
        for (int i = 0; i < map.grid.length; i++) {
            if (map.grid[i] >= 10 + CLEANED) {
                map.grid[i] -= CLEANED;
            }
        }
        robot.route.clear();
        robot.routeIndex = 0;
        int step = Math.round(0.3f / map.resolution);
        boolean forward = true;
        for (int cy = step / 2; cy < map.sizeY; cy += step) {
            List<float[]> row = new ArrayList<>();
            for (int cx = step / 2; cx < map.sizeX; cx += step) {
                float x = map.minX + (cx + 0.5f) * map.resolution;
                float y = map.minY + (cy + 0.5f) * map.resolution;
                if (roomOf(map.grid[cy * map.sizeX + cx]) != 0 && covers(robot, kind, x, y)
                        && !inside(map.walls, x, y)) {
                    row.add(new float[]{x, y});
                }
            }
            if (!forward) {
                Collections.reverse(row);
            }
            robot.route.addAll(row);
            forward = !forward;
        }
    }

    private static boolean covers(Robot robot, Route kind, float x, float y) {
        if (kind == Route.AREAS) {
            return inside(robot.current.areas, x, y);
        }
        if (kind == Route.SPOT) {
            return Math.abs(x - robot.spotX) <= 0.75f && Math.abs(y - robot.spotY) <= 0.75f;
        }
        return true;
    }

    /** Inside one of the rectangles (lines hold no floor). */
    static boolean inside(List<Area> areas, float x, float y) {
        for (Area area : areas) {
            if (area.xy.length < 8) {
                continue;
            }
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (int i = 0; i < area.xy.length; i += 2) {
                minX = Math.min(minX, area.xy[i]);
                maxX = Math.max(maxX, area.xy[i]);
                minY = Math.min(minY, area.xy[i + 1]);
                maxY = Math.max(maxY, area.xy[i + 1]);
            }
            if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
                return true;
            }
        }
        return false;
    }

    static synchronized void stopCleaning(int deviceId, boolean keepRoute) {
        Robot robot = robot(deviceId);
        robot.cleaning = false;
        if (!keepRoute) {
            robot.route.clear();
            robot.routeIndex = 0;
        }
    }

    static synchronized void setSpot(int deviceId, float x, float y) {
        Robot robot = robot(deviceId);
        robot.spotX = x;
        robot.spotY = y;
    }

    /**
     * One step of a running clean: the robot moves to the next route point and cleans the cells
     * under it. Returns false when the route is done (or nothing runs).
     */
    static synchronized boolean step(int deviceId) {
        Robot robot = robot(deviceId);
        if (!robot.cleaning || robot.routeIndex >= robot.route.size()) {
            return false;
        }
        float[] next = robot.route.get(robot.routeIndex++);
        robot.angle = (float) Math.atan2(next[1] - robot.y, next[0] - robot.x);
        robot.x = next[0];
        robot.y = next[1];
        robot.history.add(new float[]{robot.x, robot.y});
        RobotMap map = robot.current;
        int reach = Math.round(0.15f / map.resolution);
        int centre = map.cell(robot.x, robot.y);
        int cx = centre % map.sizeX;
        int cy = centre / map.sizeX;
        for (int y = cy - reach; y <= cy + reach; y++) {
            for (int x = cx - reach; x <= cx + reach; x++) {
                if (x < 0 || y < 0 || x >= map.sizeX || y >= map.sizeY) {
                    continue;
                }
                int i = y * map.sizeX + x;
                if (map.grid[i] >= 10 && map.grid[i] < 10 + CLEANED) {
                    map.grid[i] += CLEANED;
                }
            }
        }
        return true;
    }

    /** Sends the robot home: it stands on the dock. */
    static synchronized void toDock(int deviceId) {
        Robot robot = robot(deviceId);
        robot.cleaning = false;
        robot.x = robot.current.dockX;
        robot.y = robot.current.dockY;
        robot.angle = robot.current.dockAngle;
    }

    /** Square metres of floor the running (or last) clean covered. */
    static synchronized double cleanedArea(int deviceId) {
        RobotMap map = current(deviceId);
        int cells = 0;
        for (byte value : map.grid) {
            if (value >= 10 + CLEANED) {
                cells++;
            }
        }
        return cells * map.resolution * map.resolution;
    }
}
