/*
 * Decodes a list of areas from a ByteBuffer at its current position, in the buffer's own byte
 * order: a header of three ints, followed by one fixed-size record per area. Each AreaDataInfo
 * reads its own record and leaves the buffer at the start of the next one, so records must be
 * decoded in sequence. Buffer exceptions propagate to the caller.
 */
package com.dorrorix.v2.bean;

import android.util.Log;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AreaListInfo implements Serializable {
    int mMapHeadId;
    int mCleanPlanId;
    int mAreaCount;
    List<AreaDataInfo> mAreaInfoList;

    public AreaListInfo(ByteBuffer buffer) {
        mMapHeadId = buffer.getInt();
        mCleanPlanId = buffer.getInt();
        mAreaCount = buffer.getInt();
        Log.i("Robot", "AreaListInfo:buffer " + mMapHeadId + " , " + mCleanPlanId + " , " + mAreaCount);
        // With more than 30 areas no records are read: the list stays null and the buffer stops
        // just after the 12-byte header.
        if (mAreaCount > 30) {
            return;
        }
        mAreaInfoList = new ArrayList<>();
        for (int i = 0; i < mAreaCount; i++) {
            AreaDataInfo dataInfo = new AreaDataInfo(buffer);
            mAreaInfoList.add(dataInfo);
        }

    }

    public int getAreaCount() {
        return mAreaCount;
    }

    public List<AreaDataInfo> getAreaInfoList() {
        return mAreaInfoList;
    }

    public int getCleanPlanId() {
        return mCleanPlanId;
    }

    public int getMapHeadId() {
        return mMapHeadId;
    }

    @Override
    public String toString() {
        return "AreaListInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mCleanPlanId=" + mCleanPlanId +
                ", mAreaCount=" + mAreaCount +
                ", mAreaInfoList=" + mAreaInfoList +
                '}';
    }

    public class AreaDataInfo implements Serializable {
        int mId;
        int mType;
        int mCount;
        float[] mX;
        float[] mY;

        public AreaDataInfo(ByteBuffer buffer) {
            mId = buffer.getInt();
            mType = buffer.getInt();
            mCount = buffer.getInt();
            // Each point needs 8 bytes, so a negative count, or one the remaining data cannot
            // cover, is rejected before any arrays are allocated.
            if (mCount < 0 || mCount > buffer.remaining() / 8) {
                throw new BufferUnderflowException();
            }
            mX = new float[mCount];
            mY = new float[mCount];
            for (int j = 0; j < mCount; j++) {
                mX[j] = buffer.getFloat();
                mY[j] = buffer.getFloat();
            }
            //数据固定10组坐标，不足的跳过。
            for (int j = 0; j < 10 - mCount; j++) {
                buffer.getFloat();
                buffer.getFloat();
            }
        }

        public int getCount() {
            return mCount;
        }

        public int getId() {
            return mId;
        }

        public int getType() {
            return mType;
        }

        public float[] getX() {
            return mX;
        }

        public float[] getY() {
            return mY;
        }

        @Override
        public String toString() {
            return "AreaDataInfo{" +
                    "mId=" + mId +
                    ", mType=" + mType +
                    ", mCount=" + mCount +
                    ", mX=" + Arrays.toString(mX) +
                    ", mY=" + Arrays.toString(mY) +
                    '}';
        }
    }
}
