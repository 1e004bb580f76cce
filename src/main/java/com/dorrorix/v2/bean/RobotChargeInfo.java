/*
 * Reads the charging dock's pose as three floats in order, x, y and angle, moving the buffer 12
 * bytes forward.
 */
package com.dorrorix.v2.bean;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class RobotChargeInfo implements Serializable {

    float mX;
    float mY;
    /**
     * Kept as read: getAngle returns it with no unit conversion.
     */
    float mAngle;

    public RobotChargeInfo(ByteBuffer buffer) {
        mX = buffer.getFloat();
        mY = buffer.getFloat();
        mAngle = buffer.getFloat();
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getAngle() {
        return mAngle;
    }

    @Override
    public String toString() {
        return "RobotChargeInfo{" +
                "mX=" + mX +
                ", mY=" + mY +
                ", mAngle=" + mAngle +
                '}';
    }
}
