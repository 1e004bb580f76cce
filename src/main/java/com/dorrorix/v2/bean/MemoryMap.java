package com.dorrorix.v2.bean;

import java.io.Serializable;

/**
 * One of the robot's saved maps (reply 4022): its head and grid, its clean plans, the name the
 * app gives it, and its picture once drawn.
 */
public class MemoryMap implements Serializable {

    int mMapId;
    int mMapLength;
    MapHeadInfo mMapHeadInfo;
    CleanPlanInfo mCleanPlanInfo;
    String mMapName;
    /**
     * A Bitmap; not written with the cached list.
     */
    transient Object mBitmap;

    public MemoryMap(int mapId, int mapLength) {
        mMapId = mapId;
        mMapLength = mapLength;
    }

    public int getmMapId() {
        return mMapId;
    }

    public int getmMapLength() {
        return mMapLength;
    }

    public MapHeadInfo getMapHeadInfo() {
        return mMapHeadInfo;
    }

    public void setMapHeadInfo(MapHeadInfo mapHeadInfo) {
        mMapHeadInfo = mapHeadInfo;
    }

    public CleanPlanInfo getCleanPlanInfo() {
        return mCleanPlanInfo;
    }

    public void setCleanPlanInfo(CleanPlanInfo cleanPlanInfo) {
        mCleanPlanInfo = cleanPlanInfo;
    }

    public void setMapName(String mapName) {
        mMapName = mapName;
    }

    public Object getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Object bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public String toString() {
        return "MemoryMap{" +
                "mMapId=" + mMapId +
                ", mMapLength=" + mMapLength +
                ", mMapName=" + mMapName +
                ", mMapHeadInfo=" + mMapHeadInfo +
                '}';
    }
}
