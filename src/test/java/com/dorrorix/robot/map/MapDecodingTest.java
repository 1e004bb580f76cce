/*
 * Each test writes a map message with ByteBuffer in the platform's native byte order, deflates it
 * with zip, and passes it to RobotMapApi.dispatchMessage under a message id. It then checks what
 * the api and its GlobalView hold. setUp builds a Robolectric activity, attaches the api to a
 * layout in it, and records the plan listener's calls in events and the parsed memory maps in
 * memoryMaps. head and plans write the blocks shared by several tests after the leading mask.
 * renderer reads GlobalView's private field by reflection to get the robot pose.
 */
package com.dorrorix.robot.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.dorrorix.animation.GlobalView;
import com.dorrorix.render2.GlobalRenderer;
import com.dorrorix.v2.bean.CleanPlanInfo;
import com.dorrorix.v2.bean.MemoryMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

/** The rules by which the robot's map bytes are read and handed to the map view. */
@RunWith(RobolectricTestRunner.class)
public class MapDecodingTest {

    private RobotMapApi api;
    /**
     * Names of the plan listener calls in order of arrival, with the map count or plan id
     * appended.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only onMemoryMapsParsed sets this, so it stays null when a message is refused.
     */
    private List<MemoryMap> memoryMaps;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        api = new RobotMapApi();
        api.attachToLayout(activity, layout);
        api.setPlanListener(new RobotMapApi.CleanPlanListener() {
            @Override
            public void onRoomsReady() {
                events.add("rooms");
            }

            @Override
            public void onMapInfoList(List<CleanPlanInfo.MapInfo> mapList) {
                events.add("maps " + mapList.size());
            }

            @Override
            public void onRoomCleanPlan(int currentCleanPlanId, List<CleanPlanInfo.RoomCleanPlan> plans) {
                events.add("plan " + currentCleanPlanId);
            }

            @Override
            public void onMemoryMapsParsed(ArrayList<MemoryMap> list) {
                memoryMaps = list;
            }
        });
    }

    private static ByteBuffer buffer() {
        // 4096 bytes holds every message written here. The buffer's position marks the written
        // length that zip reads.
        return ByteBuffer.allocate(4096).order(ByteOrder.nativeOrder());
    }

    /** Map head: id 7, a 4 x 3 grid from (-1, -1) at 0.5 m, cells 0 and room 10. */
    private static void head(ByteBuffer out, int mapId) {
        out.putInt(mapId).putInt(1).putInt(0).putInt(4).putInt(3);
        out.putFloat(-1f).putFloat(-1f).putFloat(1f).putFloat(0.5f).putFloat(0.5f);
        // Twelve cell bytes, one for each cell of the 4 x 3 grid whose size was just written.
        out.put(new byte[]{0, 10, 10, 0, 0, 10, 10, 0, -1, -1, -1, -1});
    }

    /** Clean plans: two rooms (10, 11), plan 1 cleaning room 10. */
    private static void plans(ByteBuffer out, int mapId) {
        out.putInt(mapId).putShort((short) 0).put((byte) 1).put((byte) 1);
        out.putInt(mapId).put((byte) 1).put((byte) 'A');
        out.putInt(1).putInt(2);
        out.put((byte) 10).put((byte) 1).put((byte) 'L').put((byte) 0).putFloat(0f).putFloat(0f);
        out.put((byte) 11).put((byte) 1).put((byte) 'K').put((byte) 0).putFloat(0.5f).putFloat(0f);
        out.put((byte) 1);
        out.putInt(1).put((byte) 0).putInt(mapId).putInt(1).putInt(0).putInt(1).put((byte) 10).put((byte) 1);
    }

    private static byte[] zip(ByteBuffer out) {
        Deflater deflater = new Deflater();
        // Only the bytes up to the position are compressed, which leaves out the unused tail of
        // the 4096-byte array.
        deflater.setInput(out.array(), 0, out.position());
        deflater.finish();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        while (!deflater.finished()) {
            // Each deflate call fills at most the 1024-byte chunk and returns how many bytes it
            // wrote, so the loop repeats until the deflater is finished.
            bytes.write(chunk, 0, deflater.deflate(chunk));
        }
        return bytes.toByteArray();
    }

    private static GlobalRenderer renderer(GlobalView view) throws Exception {
        Field field = GlobalView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        return (GlobalRenderer) field.get(view);
    }

    @Test
    public void maskWidthFollowsTheControllerVersion() {
        // Version -1 writes the mask as a short and version 0 writes it as an int. The map id
        // becomes 6 and then 7, so each round checks a freshly parsed head rather than the one
        // from before.
        for (int version : new int[]{-1, 0}) {
            ByteBuffer out = buffer();
            if (version < 0) {
                out.putShort((short) 0x0A);
            } else {
                out.putInt(0x0A);
            }
            head(out, 7 + version);
            out.putFloat(0.25f).putFloat(-0.5f).putFloat(1.5f);
            api.setControlVersion(version);
            api.dispatchMessage(4015, zip(out), api.getMapView());
            assertEquals(7 + version, api.getMapHeadId());
            assertEquals(4, api.getMapHeadInfo().getSizeX());
            assertTrue(api.isMapViewReady());
        }
    }

    @Test
    public void roomLinksBeforeAnyPlanStillShowTheMap() {
        ByteBuffer out = buffer();
        out.putInt(0x0A | 0x1000);
        head(out, 7);
        out.putFloat(0.25f).putFloat(-0.5f).putFloat(1.5f);
        api.setControlVersion(0);
        api.dispatchMessage(4015, zip(out), api.getMapView());
        assertTrue(api.isMapViewReady());
    }

    @Test
    public void roomLinksAndEnabledRoomsReachThePlanRooms() {
        ByteBuffer out = buffer();
        out.putInt(0x802 | 0x1000 | 0x2000);
        head(out, 7);
        plans(out, 7);
        out.put(new byte[]{0, 1, 1, 0});
        // A count of 2, then room and flag pairs: room 10 with 1 and room 11 with 0. The asserts
        // read these back as enabled and not enabled.
        out.putInt(2).put((byte) 10).put((byte) 1).put((byte) 11).put((byte) 0);
        byte[] bytes = zip(out);
        api.setControlVersion(0);
        api.dispatchMessage(4015, bytes, api.getMapView());
        // the same bytes again are skipped
        api.dispatchMessage(4016, bytes, api.getMapView());

        // One round of callbacks shows that the second dispatch changed nothing.
        assertEquals(Arrays.asList("rooms", "maps 1", "plan 1"), events);
        List<CleanPlanInfo.CleanRoom> rooms = api.getCleanPlanInfo().getCleanRoomList();
        assertEquals(Arrays.asList((byte) 11), rooms.get(0).getLinkRoomList());
        assertEquals(Arrays.asList((byte) 10), rooms.get(1).getLinkRoomList());
        assertTrue(rooms.get(0).getEnable());
        assertFalse(rooms.get(1).getEnable());
        // A fresh zip of the same buffer is compared, since Deflater gives the same output for the
        // same input and settings.
        assertArrayEquals(zip(out), api.getGlobalInfoBytes());
    }

    @Test
    public void poseCountsOnlyOnALoadedGridAndSpotNeedsAPoint() throws Exception {
        GlobalView view = api.getMapView();
        ByteBuffer pose = buffer();
        pose.putFloat(0.5f).putFloat(0.25f).putFloat(0f).putFloat(1f);
        byte[] poseBytes = Arrays.copyOf(pose.array(), 16);
        // Before any grid is loaded the pose is ignored, so the renderer's x stays 0.
        api.dispatchMessage(4017, poseBytes, view);
        assertEquals(0f, renderer(view).getRobotPose()[0], 0f);

        ByteBuffer out = buffer();
        out.putInt(0x42);
        head(out, 7);
        out.putFloat(1100f).putFloat(1100f);
        api.setControlVersion(0);
        api.dispatchMessage(4015, zip(out), view);
        // This message leaves the navigation pose null; only the later message below sets it.
        assertNull(api.getSettingNavigationPose());

        api.dispatchMessage(4017, poseBytes, view);
        // Renderer units per metre are the screen resolution over the 0.5 m cell size. Example: x
        // of 0.5 m becomes 0.5 * screenResolution / 0.5.
        float glPerMetre = GlobalView.screenResolution / 0.5f;
        assertEquals(0.5f * glPerMetre, renderer(view).getRobotPose()[0], 1e-6f);
        assertEquals(0.25f * glPerMetre, renderer(view).getRobotPose()[1], 1e-6f);

        out = buffer();
        out.putInt(0x40).putFloat(-0.5f).putFloat(0.25f);
        api.dispatchMessage(4015, zip(out), view);
        // The expected third value, PI/2, is an angle returned alongside the two coordinates that
        // were sent.
        assertArrayEquals(new float[]{-0.5f, 0.25f, (float) Math.PI / 2}, api.getSettingNavigationPose(), 0f);
    }

    @Test
    public void wallsTakeTenPointSlotsAndWaitWhileEdited() throws Exception {
        float[] line = {-0.5f, 0f, 0.5f, 0f};
        float[] box = {-1f, 0.5f, -1f, -0.5f, 0f, -0.5f, 0f, 0.5f};
        ByteBuffer out = buffer();
        out.putInt(0x02 | 0x10 | 0x80);
        head(out, 7);
        // Three ints come before the walls, and the last of them is the wall count 2. The
        // edit-mode message below writes 0 there.
        out.putInt(7).putInt(0).putInt(2);
        for (float[] wall : new float[][]{line, box}) {
            // Each wall is written as its float count, a 1 and its point count, then its floats in
            // an 80-byte slot. The line leaves 64 bytes of padding and the box 48.
            out.putInt(wall.length).putInt(1).putInt(wall.length / 2);
            for (float value : wall) {
                out.putFloat(value);
            }
            // the unused points of the slot stay zero
            out.position(out.position() + 80 - wall.length * 4);
        }
        out.putFloat(0.5f).putFloat(0.25f).putFloat(0f).putFloat(0f);
        api.setControlVersion(0);
        api.dispatchMessage(4015, zip(out), api.getMapView());

        List<float[]> walls = api.getAreaData();
        assertEquals(2, walls.size());
        // Each stored wall array holds three values before its coordinates, so the points are
        // compared from index 3: 4 values for the line and 8 for the box.
        assertArrayEquals(line, Arrays.copyOfRange(walls.get(0), 3, 7), 1e-5f);
        assertArrayEquals(box, Arrays.copyOfRange(walls.get(1), 3, 11), 1e-5f);
        // The four floats after the walls set the robot pose, seen here as an x of 0.5 m in
        // renderer units.
        assertEquals(0.5f * GlobalView.screenResolution / 0.5f, renderer(api.getMapView()).getRobotPose()[0], 1e-6f);

        // while the user edits walls, the robot's list does not replace them
        out = buffer();
        out.putInt(0x10).putInt(7).putInt(0).putInt(0);
        // With wallEditMode set on the field, a wall list of count 0 leaves both earlier walls in
        // place.
        api.wallEditMode = true;
        api.dispatchMessage(4015, zip(out), api.getMapView());
        assertEquals(2, api.getAreaData().size());
    }

    @Test
    public void savedMapsComeWithTheirIdHeadAndPlans() {
        List<byte[]> bodies = new ArrayList<>();
        for (int mapId : new int[]{21, 22}) {
            ByteBuffer body = buffer();
            body.putInt(0x802);
            head(body, mapId);
            plans(body, mapId);
            // Each body keeps only its written bytes, so its length can be listed in the index.
            bodies.add(Arrays.copyOf(body.array(), body.position()));
        }
        ByteBuffer out = buffer();
        out.putInt(2);
        // The index holds the count, then an id and a byte length for each map, and the bodies
        // follow in that order.
        out.putInt(21).putInt(bodies.get(0).length).putInt(22).putInt(bodies.get(1).length);
        out.put(bodies.get(0)).put(bodies.get(1));
        api.dispatchMessage(4022, zip(out), api.getMapView());

        assertEquals(2, memoryMaps.size());
        // The second entry carries 22 both as its own id and in its parsed head, and its plans
        // give two rooms.
        assertEquals(22, memoryMaps.get(1).getmMapId());
        assertEquals(22, memoryMaps.get(1).getMapHeadInfo().getMapHeadId());
        assertEquals(2, memoryMaps.get(1).getCleanPlanInfo().getCleanRoomList().size());

        // a count larger than the bytes can hold is refused
        memoryMaps = null;
        out = buffer();
        out.putInt(3).putInt(21).putInt(1);
        api.dispatchMessage(4022, zip(out), api.getMapView());
        assertNull(memoryMaps);
    }
}
