/*
 * planBytes writes a clean plan block by hand in native byte order, and parse wraps the bytes for
 * the CleanPlanInfo constructor. The first test requires byte-for-byte equality, so encodeToBytes
 * must write back every field the parser reads, in the same order and width. The second test edits
 * the parsed rooms, encodes them and parses the result again.
 */
package com.dorrorix.v2.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** CleanPlanInfo.encodeToBytes is the inverse of the parser: what the app sends back as a plan. */
@RunWith(RobolectricTestRunner.class)
public class PlanEncodingTest {

    private static void name(ByteBuffer b, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // The length goes in a single byte before the UTF-8 bytes, so an empty name writes only a
        // zero.
        b.put((byte) bytes.length).put(bytes);
    }

    /** Map 7 "Flat" with rooms 10 "Hall" and 11 (no name), plans 1 and 5 (one wall, room 11). */
    private static byte[] planBytes() {
        ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.nativeOrder());
        b.putInt(7).putShort((short) 3).put((byte) 1).put((byte) 1);
        b.putInt(7);
        name(b, "Flat");
        b.putInt(5).putInt(2);
        b.put((byte) 10);
        name(b, "Hall");
        b.put((byte) 1).putFloat(1.5f).putFloat(-2f);
        b.put((byte) 11).put((byte) 0).put((byte) 0).putFloat(3f).putFloat(4f);
        b.put((byte) 2);
        b.putInt(1);
        // Plan 1 gets an empty name, which parse gives back as null, as the second test asserts.
        name(b, "");
        b.putInt(7).putInt(1).putInt(0);
        b.putInt(2).put((byte) 10).put((byte) 1).put((byte) 11).put((byte) 1);
        b.putInt(5);
        name(b, "Evening");
        b.putInt(7).putInt(5).putInt(1);
        b.putInt(3).putInt(2).putInt(2);
        // The wall slot is 20 floats: the first four are 0.5, 1.5, 2.5 and 3.5 and the rest are 0.
        // Since getX reads 0.5 and 2.5, the points lie as x, y pairs.
        for (int i = 0; i < 20; i++) {
            b.putFloat(i < 4 ? i + 0.5f : 0f);
        }
        b.putInt(1).put((byte) 11).put((byte) 2);
        // Copying up to the position keeps only the written bytes, which the round trip compares
        // exactly.
        return Arrays.copyOf(b.array(), b.position());
    }

    private static CleanPlanInfo parse(byte[] bytes) {
        return new CleanPlanInfo(ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()));
    }

    @Test
    public void encodingGivesBackTheBytesItWasReadFrom() {
        byte[] bytes = planBytes();
        assertArrayEquals(bytes, parse(bytes).encodeToBytes());
    }

    @Test
    public void renamedRoomsAndPlansGoOutWithTheirNewNames() {
        CleanPlanInfo info = parse(planBytes());
        info.getCleanRoomList().get(1).setCleanName("Kitchen");
        // Room 11 had no name and room 10's state is set to 0, so both edits must survive encoding
        // and parsing again.
        info.getCleanRoomList().get(0).setCleanState((byte) 0);
        CleanPlanInfo back = parse(info.encodeToBytes());
        assertEquals("Kitchen", back.getCleanRoomList().get(1).getCleanName());
        assertEquals(0, back.getCleanRoomList().get(0).getCleanState());
        assertNull(back.getRoomCleanPlanList().get(0).getPlanName());
        CleanPlanInfo.RoomCleanPlan evening = back.getRoomCleanPlanList().get(1);
        assertEquals("Evening", evening.getPlanName());
        assertEquals(1, evening.getWallListInfo().getAreaCount());
        assertArrayEquals(new float[]{0.5f, 2.5f}, evening.getWallListInfo().getAreaInfoList().get(0).getX(), 0f);
        assertEquals(2, evening.getCleanRoomList().get(0).getCleanType());
    }
}
