/*
 * Holds one map's ID and name together with the list of plans defined on it; each plan is a
 * PlanInfo with its own ID and name. PlanInfo is an inner, non-static class, so each instance
 * belongs to an enclosing MapInfo and is created with mapInfo.new PlanInfo(). Both classes are
 * Serializable, and the plan list is stored and returned by reference rather than copied.
 */
package com.quadanex.cleanrobot.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MapInfo implements Serializable {
    private int mapid; // 地图id
    private String mapname; // 地图名称
    /**
     * This is null until setPlanInfoList is called, so callers of getPlanInfoList must handle
     * null.
     */
    private ArrayList<PlanInfo> planinfo; // 每个地图存在的多个计划

    public MapInfo() {

    }

    public int getMapId() {
        return mapid;
    }

    public String getMapName() {
        return mapname;
    }

    public ArrayList<PlanInfo> getPlanInfoList() {
        return planinfo;
    }

    public void setMapId(int mapId) {
        this.mapid = mapId;
    }

    public void setMapName(String mapName) {
        this.mapname = mapName;
    }

    public void setPlanInfoList(ArrayList<PlanInfo> planInfoList) {
        this.planinfo = planInfoList;
    }

    @Override
    public String toString() {
        // Wraps the list's own toString in quotes, and that in turn prints each PlanInfo through
        // its toString.
        return "MapInfo{" +
                "mapid=" + mapid +
                ", mapname='" + mapname + '\'' +
                ", planinfo='" + planinfo + '\'' +
                '}';
    }

    /**
     * Because it is not static, each PlanInfo holds a hidden reference to its MapInfo, and Java
     * serialization of a PlanInfo also writes out that enclosing map.
     */
    public class PlanInfo implements Serializable {
        private int planid;
        private String planname;

        public PlanInfo() {

        }

        public int getPlanId() {
            return planid;
        }

        public String getPlanName() {
            return planname;
        }

        public void setPlanId(int planid) {
            this.planid = planid;
        }

        public void setPlanName(String planname) {
            this.planname = planname;
        }

        @Override
        public String toString() {
            return "PlanInfo{" +
                    "planid=" + planid +
                    ", planname='" + planname + '\'' +
                    '}';
        }
    }
}
