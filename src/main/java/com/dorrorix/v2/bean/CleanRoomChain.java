/*
 * Decodes room chains from a ByteBuffer. It reads an int room count, then for each room an int id,
 * an int point count and that many 5-byte points (short x, short y, byte value). Each ChainPoint
 * adds itself to the outer mChainPointList as it is built, so the object holds points both grouped
 * by room and in one flat list in read order. On any exception, all partial results are dropped.
 */
package com.dorrorix.v2.bean;

import android.util.Log;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CleanRoomChain implements Serializable {

    private static final String TAG = "RobotMap/Chain";

    int mMapHeadId;
    int mRoomCount;
    List<ChainRoom> mChainList;
    List<ChainPoint> mChainPointList;


    public CleanRoomChain(ByteBuffer buffer) {
        try {
            mRoomCount = buffer.getInt();
            mChainList = new ArrayList<>();
            // This list must exist before the first ChainRoom is read, because every ChainPoint
            // constructor appends to it.
            mChainPointList = new ArrayList<>();
            for (int j = 0; j < mRoomCount; j++) {
                ChainRoom chainRoom = new ChainRoom(buffer);
                mChainList.add(chainRoom);
            }

        } catch (Exception e) {
            Log.e(TAG, "CleanRoomChain: Exception " + e);
            // Resets to an empty chain so callers never see half-read lists.
            mRoomCount = 0;
            mChainList = new ArrayList<>();
            mChainPointList = new ArrayList<>();
        }
    }

    public List<ChainRoom> getmChainList() {
        return mChainList;
    }

    public List<ChainPoint> getmChainPointList() {
        return mChainPointList;
    }

    public int getmRoomCount() {
        return mRoomCount;
    }


    /**
     * Replaces only the room list; mChainPointList and mRoomCount keep their old contents.
     */
    public void setmChainList(List<ChainRoom> mChainList) {
        this.mChainList = mChainList;
    }

    public void setmRoomCount(int mRoomCount) {
        this.mRoomCount = mRoomCount;
    }

    @Override
    public String toString() {
        return "CleanRoomChain{" +
                "mRoomCount=" + mRoomCount +
                ", mChainList=" + mChainList +
                '}';
    }

    public class ChainPoint implements Serializable {
        short x;
        short y;
        byte value;
        int roomId;

        public ChainPoint(ByteBuffer buffer, int mRoomId) {
            x = buffer.getShort();
            y = buffer.getShort();
            value = buffer.get();
            // Copied from the enclosing room, so a point taken from the flat list still tells
            // which room it belongs to.
            roomId = mRoomId;
            //每个点同时登记到外层的总点列表
            mChainPointList.add(this);
        }

        @Override
        public String toString() {
            return "{" +
                    "X=" + x +
                    ", Y=" + y +
                    ", value=" + value +
                    ", mRoomId=" + roomId +
                    '}';
        }
    }

    public class ChainRoom implements Serializable {
        int roomId;
        int pointCount;
        List<ChainPoint> pointList;

        public ChainRoom(ByteBuffer buffer) {
            roomId = buffer.getInt();
            pointCount = buffer.getInt();
            pointList = new ArrayList<>();
            // Example: rooms with 3 and 4 points take 8 + 15 and 8 + 20 bytes, and they give a
            // flat list of 7 points.
            for (int j = 0; j < pointCount; j++) {
                ChainPoint point = new ChainPoint(buffer, roomId);
                pointList.add(point);
            }
        }

        @Override
        public String toString() {
            return "{" +
                    "mRoomId=" + roomId +
                    ", mPointCount=" + pointCount +
                    ", mPointList=" + pointList.toString() +
                    '}';
        }
    }
}
