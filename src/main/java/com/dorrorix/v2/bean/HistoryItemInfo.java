/*
 * Reads one path point as two floats, x then y, moving the buffer 8 bytes forward in its own byte
 * order.
 */
package com.dorrorix.v2.bean;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class HistoryItemInfo implements Serializable {

    float mX;
    float mY;

    public HistoryItemInfo(ByteBuffer buffer) {
        mX = buffer.getFloat();
        mY = buffer.getFloat();
    }

    @Override
    public String toString() {
        return "HistoryItemInfo{" +
                "mX=" + mX +
                ", mY=" + mY +
                '}';
    }
}
