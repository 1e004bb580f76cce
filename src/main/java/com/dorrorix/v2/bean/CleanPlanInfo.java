/*
 * Holds a cleaning-plan snapshot for one map and converts it to and from bytes. The ByteBuffer
 * constructor reads, in order, a header, the map list, the current plan id, the room list and the
 * room plans. It hands each record to a nested class, and each one advances the shared buffer.
 * encodeToBytes writes the same sequence from the current lists, staging each record in a
 * 4096-byte buffer and appending it to a growing stream.
 */
package com.dorrorix.v2.bean;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CleanPlanInfo implements Serializable {


    public static final int CLEAN_PLAN_ALL_ID = 1;
    private static final String TAG = "CleanPlanInfo";


    int mMapHeadId;

    short mMask;

    byte mFirstCleanFlag;


    /**
     * The three count fields (this one, mCleanRoomNumber and mCleanPlanSize) keep the values read
     * from the buffer. encodeToBytes ignores them and writes the current list sizes.
     */
    byte mCleanMapNumber;

    List<MapInfo> mMapList;

    int mCurrentCleanPlanId;

    int mCleanRoomNumber;

    List<CleanRoom> mCleanRoomList;

    byte mCleanPlanSize;

    List<RoomCleanPlan> mRoomCleanPlanList;

    /**
     * Any exception, such as running out of data, is caught and logged. The object then keeps
     * whatever was parsed before it: later fields stay 0 and later lists stay null or only partly
     * filled.
     */
    public CleanPlanInfo(ByteBuffer buffer) {
        try {
            // The header is 4 + 2 + 1 + 1 = 8 bytes, and the first map record follows it.
            mMapHeadId = buffer.getInt();
            mMask = buffer.getShort();
            mFirstCleanFlag = buffer.get();
            // Byte counts are signed, so a value over 127 reads as negative and the loop below
            // reads no maps.
            mCleanMapNumber = buffer.get();
            mMapList = new ArrayList<>();
            for (int i = 0; i < mCleanMapNumber; i++) {
                MapInfo mapInfo = new MapInfo(buffer);
                mMapList.add(mapInfo);
            }
            mCurrentCleanPlanId = buffer.getInt();
            // Unlike the map and plan counts, the room count is a full int.
            mCleanRoomNumber = buffer.getInt();
            mCleanRoomList = new ArrayList<>();
            for (int i = 0; i < mCleanRoomNumber; i++) {
                CleanRoom cleanRoom = new CleanRoom(buffer);
                mCleanRoomList.add(cleanRoom);

            }
            // The same signed-byte rule as the map count applies here.
            mCleanPlanSize = buffer.get();
            mRoomCleanPlanList = new ArrayList<>();
            for (int i = 0; i < mCleanPlanSize; i++) {
                RoomCleanPlan roomCleanPlan = new RoomCleanPlan(buffer);
                mRoomCleanPlanList.add(roomCleanPlan);
            }

        } catch (Exception e) {
            Log.e(TAG, "CleanPlanInfo: Exception--> : " + e);
        }
    }

    /**
     * The inverse of the ByteBuffer constructor, in native byte order: names are written as they
     * are now, so renamed rooms and plans go out with their new names. A plan without a wall list
     * gets an empty one.
     */
    public byte[] encodeToBytes() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Records are flushed one at a time, so the 4096-byte staging buffer only ever holds
            // one record. A record that does not fit throws BufferOverflowException, and the
            // method then returns null.
            ByteBuffer buffer = ByteBuffer.allocate(4096).order(ByteOrder.nativeOrder());
            buffer.putInt(mMapHeadId).putShort(mMask).put(mFirstCleanFlag);
            // The count comes from the list itself, and a null list is written as count 0 with no
            // records.
            buffer.put((byte) (mMapList == null ? 0 : mMapList.size()));
            flush(buffer, out);
            if (mMapList != null)
                for (MapInfo mapInfo : mMapList) {
                    buffer.putInt(mapInfo.mMapHeadId);
                    putName(buffer, mapInfo.mMapName);
                    flush(buffer, out);
                }
            buffer.putInt(mCurrentCleanPlanId);
            buffer.putInt(mCleanRoomList == null ? 0 : mCleanRoomList.size());
            flush(buffer, out);
            if (mCleanRoomList != null)
                for (CleanRoom room : mCleanRoomList) {
                    // Each room record is the id, the name length and bytes, the state, x and y.
                    // mLinkRoomList and mIsEnable exist only in memory and are not written.
                    buffer.put(room.mRoomId);
                    putName(buffer, room.mCleanName);
                    buffer.put(room.mCleanState).putFloat(room.mX).putFloat(room.mY);
                    flush(buffer, out);
                }
            buffer.put((byte) (mRoomCleanPlanList == null ? 0 : mRoomCleanPlanList.size()));
            flush(buffer, out);
            if (mRoomCleanPlanList != null)
                for (RoomCleanPlan plan : mRoomCleanPlanList) {
                    buffer.putInt(plan.mRoomCleanPlanId);
                    putName(buffer, plan.mPlanName);
                    AreaListInfo walls = plan.mWallListInfo;
                    List<AreaListInfo.AreaDataInfo> areas = walls == null ? null : walls.getAreaInfoList();
                    // A plan without a wall list still gets a wall header: the map head id, the
                    // plan's own id and zero areas.
                    buffer.putInt(walls == null ? mMapHeadId : walls.getMapHeadId());
                    buffer.putInt(walls == null ? plan.mRoomCleanPlanId : walls.getCleanPlanId());
                    // A wall list whose area list is null, as when it was decoded with more than
                    // 30 areas, is written with count 0.
                    buffer.putInt(areas == null ? 0 : areas.size());
                    flush(buffer, out);
                    if (areas != null)
                        for (AreaListInfo.AreaDataInfo area : areas) {
                            buffer.putInt(area.getId()).putInt(area.getType()).putInt(area.getCount());
                            // 10 points in every record, the unused ones zero
                            for (int i = 0; i < 10; i++) {
                                // With a count of 3, points 0 to 2 come from the arrays and points
                                // 3 to 9 are written as zero, giving the 92-byte record that
                                // AreaDataInfo reads.
                                buffer.putFloat(i < area.getCount() ? area.getX()[i] : 0f);
                                buffer.putFloat(i < area.getCount() ? area.getY()[i] : 0f);
                            }
                            flush(buffer, out);
                        }
                    List<RoomCleanPlan.CleanRoomInfo> rooms = plan.mCleanRoomList;
                    // The room count is an int, followed by two bytes per room. For example, a
                    // plan named "A" with no walls or rooms encodes to 4 + 2 + 12 + 4 = 22 bytes.
                    buffer.putInt(rooms == null ? 0 : rooms.size());
                    if (rooms != null)
                        for (RoomCleanPlan.CleanRoomInfo room : rooms)
                            buffer.put(room.mRoomId).put(room.mCleanType);
                    flush(buffer, out);
                }
            return out.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "encodeToBytes: Exception--> : " + e);
            // Failure is signalled with null, not a partial array.
            return null;
        }
    }

    private static void putName(ByteBuffer buffer, String name) {
        // A null name is written as length 0 with no bytes. A length byte of 0 decodes back to a
        // null name in CleanRoom and RoomCleanPlan, and to an empty string in MapInfo.
        byte[] bytes = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
        buffer.put((byte) bytes.length).put(bytes);
    }

    private static void flush(ByteBuffer buffer, ByteArrayOutputStream out) {
        // Copies only the bytes written since the last clear, then resets the position to 0 so the
        // same backing array is reused.
        out.write(buffer.array(), 0, buffer.position());
        buffer.clear();
    }

    public byte getCleanMapNumber() {
        return mCleanMapNumber;
    }

    public byte getCleanPlanSize() {
        return mCleanPlanSize;
    }

    public List<CleanRoom> getCleanRoomList() {
        return mCleanRoomList;
    }

    public int getCleanRoomNumber() {
        return mCleanRoomNumber;
    }

    public int getCurrentCleanPlanId() {
        return mCurrentCleanPlanId;
    }

    public byte getFirstCleanFlag() {
        return mFirstCleanFlag;
    }

    public int getMapHeadId() {
        return mMapHeadId;
    }

    public List<MapInfo> getMapList() {
        return mMapList;
    }

    public short getMask() {
        return mMask;
    }

    public List<RoomCleanPlan> getRoomCleanPlanList() {
        return mRoomCleanPlanList;
    }

    @Override
    public String toString() {
        return "CleanPlanInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mMask=" + mMask +
                ", mFirstCleanFlag=" + mFirstCleanFlag +
                ", \n mCleanMapNumber=" + mCleanMapNumber +
                ", mMapList=" + mMapList +
                ", mCurrentCleanPlanId=" + mCurrentCleanPlanId +
                ", \n mCleanRoomNumber=" + mCleanRoomNumber +
                ", mCleanRoomList=" + mCleanRoomList +
                ", \n mCleanPlanSize=" + mCleanPlanSize +
                ", mRoomCleanPlanList=" + mRoomCleanPlanList +
                '}';
    }

    public class CleanRoom implements Serializable {
        byte mRoomId;
        byte mNameLength;
        String mCleanName;
        byte mCleanState;
        float mX;
        float mY;
        List<Byte> mLinkRoomList;
        /**
         * In-memory flag that starts true on every decoded room; it never comes from or goes to
         * the byte format.
         */
        boolean mIsEnable = true;

        public CleanRoom(ByteBuffer buffer) {
            mRoomId = buffer.get();
            // A length of 0 or below reads no name bytes and leaves mCleanName null.
            mNameLength = buffer.get();
            if (mNameLength > 0) {
                byte[] bytes = new byte[mNameLength];
                buffer.get(bytes, 0, bytes.length);
                // Decoded with the platform default charset, which on Android is UTF-8, the same
                // charset putName writes.
                mCleanName = new String(bytes);
            }
            mCleanState = buffer.get();
            mX = buffer.getFloat();
            mY = buffer.getFloat();
            // Always starts empty, because nothing in the byte format fills it.
            mLinkRoomList = new ArrayList<>();
        }



        public String getCleanName() {
            return mCleanName;
        }

        public byte getCleanState() {
            return mCleanState;
        }
        public boolean getEnable() {
            return mIsEnable;
        }



        public List<Byte> getLinkRoomList() {
            return mLinkRoomList;
        }

        public byte getNameLength() {
            return mNameLength;
        }

        public byte getRoomId() {
            return mRoomId;
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }

        public void setCleanName(String mCleanName) {
            this.mCleanName = mCleanName;
        }

        public void setCleanState(byte mCleanState) {
            this.mCleanState = mCleanState;
        }

        public void setEnable(boolean mIsEnable) {
            this.mIsEnable = mIsEnable;
        }

        public void setRoomId(byte mRoomId) {
            this.mRoomId = mRoomId;
        }

        @Override
        public String toString() {
            return "CleanRoom{" +
                    "mRoomId=" + mRoomId +
                    ", mNameLength=" + mNameLength +
                    ", mCleanName='" + mCleanName + '\'' +
                    ", mCleanState=" + mCleanState +
                    ", mX=" + mX +
                    ", mY=" + mY +
                    ", mIsEnable = " + mIsEnable+
                    '}';
        }

    }

    public class MapInfo implements Serializable {
        int mMapHeadId;
        byte mMapNameLength;
        String mMapName;
        /**
         * Not part of the byte format, so it is 0 after decoding until setTaskId is called.
         */
        long mTaskId;

        public MapInfo(ByteBuffer buffer) {
            mMapHeadId = buffer.getInt();
            mMapNameLength = buffer.get();
            // Unlike CleanRoom, the name is read without a positive-length check. Length 0 gives
            // an empty name, and a negative length throws NegativeArraySizeException, which ends
            // the outer constructor's parse.
            byte[] bytes = new byte[mMapNameLength];
            buffer.get(bytes, 0, bytes.length);
            mMapName = new String(bytes);
        }

        public int getMapHeadId() {
            return mMapHeadId;
        }

        public String getMapName() {
            return mMapName;
        }

        public long getTaskId() {
            return mTaskId;
        }


        public void setMapName(String mapName) {
            mMapName = mapName;
        }

        public void setTaskId(long taskId) {
            mTaskId = taskId;
        }

        @Override
        public String toString() {
            return "MapInfo{" +
                    "mMapHeadId=" + mMapHeadId +
                    ", mMapNameLength=" + mMapNameLength +
                    ", mMapName='" + mMapName + '\'' +
                    ", mTaskId='" + mTaskId + '\'' +
                    '}';
        }
    }

    /**
     * Static, unlike the other nested classes, so plans can be created without a CleanPlanInfo.
     * Its own CleanRoomInfo is still an inner class.
     */
    public static class RoomCleanPlan implements Serializable {
        int mRoomCleanPlanId;
        byte mPlanNameLength;
        String mPlanName;
        AreaListInfo mWallListInfo;
        int mCleanRoomNumber;
        List<CleanRoomInfo> mCleanRoomList;

        /**
         * Leaves the wall list and the room list null, and encodeToBytes writes default values for
         * both.
         */
        public RoomCleanPlan(int roomCleanPlanId, String planName) {
            mRoomCleanPlanId = roomCleanPlanId;
            mPlanName = planName;
        }



        public List<CleanRoomInfo> getCleanRoomList() {
            return mCleanRoomList;
        }

        public String getPlanName() {
            return mPlanName;
        }

        public int getRoomCleanPlanId() {
            return mRoomCleanPlanId;
        }

        public AreaListInfo getWallListInfo() {
            return mWallListInfo;
        }

        public RoomCleanPlan(ByteBuffer buffer) {
            mRoomCleanPlanId = buffer.getInt();
            mPlanNameLength = buffer.get();
            if (mPlanNameLength > 0) {
                byte[] bytes = new byte[mPlanNameLength];
                buffer.get(bytes, 0, bytes.length);
                mPlanName = new String(bytes);
            }
            // The wall list is an AreaListInfo read in place, so its 12-byte header and area
            // records sit between the plan name and the room count.
            mWallListInfo = new AreaListInfo(buffer);
            mCleanRoomNumber = buffer.getInt();
            mCleanRoomList = new ArrayList<>();
            for (int i = 0; i < mCleanRoomNumber; i++) {
                CleanRoomInfo cleanRoomInfo = new CleanRoomInfo(buffer);
                mCleanRoomList.add(cleanRoomInfo);
            }
        }

        @Override
        public String toString() {
            return "\n RoomCleanPlan{" +
                    "mRoomCleanPlanId=" + mRoomCleanPlanId +
                    ", mPlanNameLength=" + mPlanNameLength +
                    ", mPlanName='" + mPlanName + '\'' +
                    ", mWallListInfo=" + mWallListInfo +
                    ", mCleanRoomNumber=" + mCleanRoomNumber +
                    ", mCleanRoomList=" + mCleanRoomList +
                    '}';
        }

        public class CleanRoomInfo implements Serializable {
            byte mRoomId;
            byte mCleanType;

            /**
             * Two bytes per room: the id, then the clean type.
             */
            public CleanRoomInfo(ByteBuffer buffer) {
                mRoomId = buffer.get();
                mCleanType = buffer.get();
            }

            public byte getCleanType() {
                return mCleanType;
            }

            public byte getRoomId() {
                return mRoomId;
            }

            public void setCleanType(byte cleanType) {
                mCleanType = cleanType;
            }

            @Override
            public String toString() {
                return "CleanRoomInfo{" +
                        "mRoomId=" + mRoomId +
                        ", mCleanType=" + mCleanType +
                        '}';
            }
        }

    }


}
