/*
 * Decodes a map grid from a ByteBuffer: a 40-byte header of five ints and five floats, followed by
 * sizeX × sizeY cell bytes copied into mMap. getMap returns that array itself.
 */
package com.dorrorix.v2.bean;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class MapHeadInfo implements Serializable {

    int mMapHeadId;
    int mMapValid;
    int mMapType;
    int mSizeX;
    int mSizeY;
    float mMinX;
    float mMinY;
    float mMaxX;
    float mMaxY;
    float mResolution;
    byte[] mMap;

    public byte[] getMap() {
        return mMap;
    }

    public int getMapHeadId() {
        return mMapHeadId;
    }

    public int getMapType() {
        return mMapType;
    }

    public int getMapValid() {
        return mMapValid;
    }

    public float getMaxX() {
        return mMaxX;
    }

    public float getMaxY() {
        return mMaxY;
    }

    public float getMinX() {
        return mMinX;
    }

    public float getMinY() {
        return mMinY;
    }

    public float getResolution() {
        return mResolution;
    }

    public int getSizeX() {
        return mSizeX;
    }

    public int getSizeY() {
        return mSizeY;
    }

    public MapHeadInfo(ByteBuffer buffer) {

        mMapHeadId = buffer.getInt();

        mMapValid = buffer.getInt();

        mMapType = buffer.getInt();

        mSizeX = buffer.getInt();

        mSizeY = buffer.getInt();

        mMinX = buffer.getFloat();

        mMinY = buffer.getFloat();

        mMaxX = buffer.getFloat();

        mMaxY = buffer.getFloat();

        mResolution = buffer.getFloat();

        // The product is computed as a long so large sizes cannot wrap around. For example, 50000
        // × 50000 is 2,500,000,000, which an int product would turn negative and let past the
        // check below.
        long mapSize = (long) mSizeX * mSizeY;
        // Example: a 200 × 150 grid needs 30,000 bytes after the header. Negative sizes, or fewer
        // bytes remaining, throw, and a zero size gives an empty map.
        if (mSizeX < 0 || mSizeY < 0 || mapSize > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        mMap = new byte[(int) mapSize];
        buffer.get(mMap, 0, (int) mapSize);

    }

    @Override
    public String
    toString() {
        // The grid bytes are left out of the string.
        return "MapHeadInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mMapValid=" + mMapValid +
                ", mMapType=" + mMapType +
                ", mSizeX=" + mSizeX +
                ", mSizeY=" + mSizeY +
                ", mMinX=" + mMinX +
                ", mMinY=" + mMinY +
                ", mMaxX=" + mMaxX +
                ", mMaxY=" + mMaxY +
                ", mResolution=" + mResolution +
                '}';
    }
}
