/*
 * Reads the robot's pose as four floats in order, x, y, angle and then the heading value, moving
 * the buffer 16 bytes forward. A buffer that is too short throws BufferUnderflowException partway,
 * after the floats already read have moved its position.
 */
package com.dorrorix.v2.bean;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class RobotPoseInfo implements Serializable {

    float mX;
    float mY;
    float mAngle;
    /**
     * Non-zero while the robot cleans; the map marks its path between such poses.
     */
    float mHeading;

    public RobotPoseInfo(ByteBuffer buffer) {
        mX = buffer.getFloat();
        mY = buffer.getFloat();
        mAngle = buffer.getFloat();
        mHeading = buffer.getFloat();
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

    /**
     * Returns the raw float, which callers test against zero as the field comment describes.
     */
    public float getHeading() {
        return mHeading;
    }

    @Override
    public String toString() {
        return "RobotPoseInfo{" +
                "mX=" + mX +
                ", mY=" + mY +
                ", mAngle=" + mAngle +
                ", mHeading=" + mHeading +
                '}';
    }
}
