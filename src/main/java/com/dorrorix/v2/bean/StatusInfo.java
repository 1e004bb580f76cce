/*
 * Reads the robot's status as five ints in fixed order, work mode, charge status, battery, clean
 * time and clean area, moving the buffer 20 bytes forward. The values are stored as read, with no
 * range checks, and only toString shows them.
 */
package com.dorrorix.v2.bean;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class StatusInfo implements Serializable {

    int mWorkMode;
    int mChargeStatus;
    int mBattery;
    int mCleanTime;
    int mCleanArea;

    public StatusInfo(ByteBuffer buffer) {
        mWorkMode = buffer.getInt();
        mChargeStatus = buffer.getInt();
        mBattery = buffer.getInt();
        mCleanTime = buffer.getInt();
        mCleanArea = buffer.getInt();
    }

    @Override
    public String toString() {
        return "StatusInfo{" +
                "mWorkMode=" + mWorkMode +
                ", mChargeStatus=" + mChargeStatus +
                ", mBattery=" + mBattery +
                ", mCleanTime=" + mCleanTime +
                ", mCleanArea=" + mCleanArea +
                '}';
    }
}
