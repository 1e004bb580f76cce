/*
 * Reads a path history from a ByteBuffer: an int count, then that many points, each read by
 * HistoryItemInfo as two floats.
 */
package com.dorrorix.v2.bean;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class HistoryHeadInfo implements Serializable {

    int mCount;
    List<HistoryItemInfo> mHistoryItems;

    public HistoryHeadInfo(ByteBuffer buffer) {
        mCount = buffer.getInt();
        // Each point takes 8 bytes, so a count above remaining / 8 cannot fit. It is rejected
        // before any point is read, as is a negative count. For example, 80 bytes left allow at
        // most 10 points.
        if (mCount < 0 || mCount > buffer.remaining() / 8) {
            throw new BufferUnderflowException();
        }
        mHistoryItems = new ArrayList<>();
        for (int i = 0; i < mCount; i++) {
            mHistoryItems.add(new HistoryItemInfo(buffer));
        }
    }

    public int getCount() {
        return mCount;
    }

    public List<HistoryItemInfo> getHistoryItems() {
        return mHistoryItems;
    }

    @Override
    public String toString() {
        return "HistoryHeadInfo{" +
                "mCount=" + mCount +
                ", mHistoryItems=" + mHistoryItems +
                '}';
    }
}
