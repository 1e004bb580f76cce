/*
 * Reads which rooms are switched on. Each room entry is a byte id followed by a byte flag, and
 * only ids with a non-zero flag go into the set.
 */
package com.dorrorix.v2.bean;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashSet;

public class RoomEnableInfo implements Serializable {

    int mRoomCount;
    HashSet<Byte> mEnabledRoomIds;

    /**
     * int roomCount, then roomCount × {byte roomId, byte enable}.
     */
    public RoomEnableInfo(ByteBuffer buffer) {
        mRoomCount = buffer.getInt();
        // Each entry is 2 bytes, so a count above remaining / 2 cannot fit. It is rejected before
        // any entry is read, as is a negative count. For example, 7 bytes left allow 3 rooms.
        if (mRoomCount < 0 || mRoomCount > buffer.remaining() / 2) {
            throw new BufferUnderflowException();
        }
        mEnabledRoomIds = new HashSet<>();
        for (int i = 0; i < mRoomCount; i++) {
            byte roomId = buffer.get();
            if (buffer.get() != 0) {
                // A repeated id is stored once, while mRoomCount still counts every entry, so it
                // can exceed the size of the set.
                mEnabledRoomIds.add(roomId);
            }
        }
    }

    public HashSet<Byte> getEnabledRoomIds() {
        return mEnabledRoomIds;
    }

    @Override
    public String toString() {
        return "RoomEnableInfo{" +
                "mRoomCount=" + mRoomCount +
                ", mEnabledRoomIds=" + mEnabledRoomIds +
                '}';
    }
}
