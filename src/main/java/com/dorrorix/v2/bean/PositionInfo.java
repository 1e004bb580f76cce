/*
 * Reads a position as two floats, x then y, from the buffer's current position in its byte order,
 * moving it 8 bytes forward. The getters return these values and nothing sets them.
 */
package com.dorrorix.v2.bean;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class PositionInfo implements Serializable {

    float mX;
    float mY;

    public PositionInfo(ByteBuffer buffer) {
        mX = buffer.getFloat();
        mY = buffer.getFloat();
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    @Override
    public String toString() {
        return "PositionInfo{" +
                "mX=" + mX +
                ", mY=" + mY +
                '}';
    }
}
