/*
 * Describes one scheduled plan entry: whether it is active, its weekday and repeat settings,
 * day_time, the target map and plan IDs, and the clean mode, wind power, water level and
 * once-or-twice settings. Instances compare by day_time alone. Sorting a list with
 * Collections.sort therefore orders entries by day_time, and entries that share a day_time keep
 * their input order because that sort is stable.
 */
package com.quadanex.cleanrobot.bean;

import java.io.Serializable;

public class PlanTimeInfo implements Comparable, Serializable {
    private int enable;//此计划是否激活
    private int repeat;//每周重复次数
    private int orderid;//计划ID
    private int weekday;//执行计划的day
    private int day_time;//执行计划的time
    private int mapid;//对应地图的ID
    private int planid;//对应计划的ID
    private int cleanmode;//计划的清扫模式
    private int windpower;//计划风量
    private int waterlevel;//计划水量
    private int twiceclean;//一遍或两遍

    public PlanTimeInfo() {

    }

    /**
     * Returns 1, 0 or -1 by comparing day_time; for example, 600 against 480 gives 1, and equal
     * values give 0. Any argument that is not a PlanTimeInfo, including null, compares as 0 rather
     * than throwing. Entries with the same day_time but a different weekday or map also compare as
     * 0.
     */
    @Override
    public int compareTo(Object o) {
        PlanTimeInfo info = null;
        if (o instanceof PlanTimeInfo) {
            info = (PlanTimeInfo) o;
        }
        if (info != null) {
            if (day_time > info.day_time) {
                return 1;
            } else if (day_time == info.day_time) {
                return 0;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }

    public int getCleanMode() {
        return cleanmode;
    }

    public int getDayTime() {
        return day_time;
    }

    public int getEnable() {
        return enable;
    }

    public int getMapId() {
        return mapid;
    }

    public int getOrderId() {
        return orderid;
    }

    public int getPlanId() {
        return planid;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getTwiceClean() {
        return twiceclean;
    }

    public int getWaterLevel() {
        return waterlevel;
    }

    public int getWeekday() {
        return weekday;
    }

    public int getWindPower() {
        return windpower;
    }

    public void setCleanMode(int mode) {
        cleanmode = mode;
    }

    public void setDayTime(int dayTime) {
        day_time = dayTime;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setMapId(int mapId) {
        this.mapid = mapId;
    }

    public void setOrderId(int orderID) {
        this.orderid = orderID;
    }

    public void setPlanId(int planId) {
        this.planid = planId;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * The argument is stored in twiceclean exactly as given, with no range check.
     */
    public void setTwiceClean(int once) {
        twiceclean = once;
    }

    public void setWaterLevel(int level) {
        waterlevel = level;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public void setWindPower(int power) {
        windpower = power;
    }

    @Override
    public String toString() {
        return "PlanTimeInfo{" +
                "enable=" + enable +
                ", repeat=" + repeat +
                ", orderid=" + orderid +
                ", weekday=" + weekday +
                ", day_time=" + day_time +
                ", mapid=" + mapid +
                ", planid=" + planid +
                ", cleanmode=" + cleanmode +
                ", windpower=" + windpower +
                ", waterlevel=" + waterlevel +
                ", twiceclean=" + twiceclean +
                '}';
    }
}
