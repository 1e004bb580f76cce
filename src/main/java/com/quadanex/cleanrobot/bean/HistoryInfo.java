/*
 * Describes one cleaning history record: task ID, start and end times, area, clean rate, type,
 * status, eco mode, repeat and water settings, and the map and plan it ran on. A flag marks an
 * object as an info entry (FLAG_INFO, the default) or a title entry (FLAG_TITLE). A title time
 * string and a nested list of further HistoryInfo objects are kept next to the record fields. As a
 * Parcelable, writeToParcel and the Parcel constructor move thirteen record fields in one fixed
 * order. It is also Serializable.
 */
package com.quadanex.cleanrobot.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryInfo implements Parcelable, Serializable {

    /**
     * The two flag values. setFlag does not check its argument, so any other int is stored as
     * given.
     */
    public static final int FLAG_INFO = 0;
    public static final int FLAG_TITLE = 1;

    /**
     * This field initialiser runs for both constructors, so every new object starts as FLAG_INFO
     * until setFlag changes it.
     */
    private int flag = FLAG_INFO;
    private String titleTime;
    /**
     * The list is stored and returned by reference, so changes made through getInfoList affect
     * this object directly.
     */
    private ArrayList<HistoryInfo> infoList;
    private String dataTime;

    private long taskId; // 任务ID
    private long beginTime; // 开始清扫时间
    private long endTime; // 结束清扫时间
    private int totalArea; // 总面积
    private int cleanRate; // 清扫率
    private int cleanType; // 清扫类型
    private int Status; // 状态
    private int ecoMode; // 节能模式
    private int repeatClean; // 重复清扫
    private int waterLevel;
    private int mapId; // 对应地图的ID
    private String mapName; // 地图名称
    private String planName; // 计划名称

    public HistoryInfo() {

    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getCleanRate() {
        return cleanRate;
    }

    public int getCleanType() {
        return cleanType;
    }

    public String getDataTime() { return dataTime; }

    public int getEcoMode() {
        return ecoMode;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFlag() {
        return flag;
    }

    public ArrayList<HistoryInfo> getInfoList() {
        return infoList;
    }

    public int getMapId() {
        return mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public String getPlanName() {
        return planName;
    }

    public int getRepeatClean() {
        return repeatClean;
    }

    public int getStatus() {
        return Status;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getTitleTime() { return titleTime; }

    public int getTotalArea() {
        return totalArea;
    }

    public int getWaterLevel() {
        return waterLevel;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setCleanRate(int cleanRate) {
        this.cleanRate = cleanRate;
    }

    public void setCleanType(int cleanType) {
        this.cleanType = cleanType;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public void setEcoMode(int ecoMode) {
        this.ecoMode = ecoMode;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setInfoList(ArrayList<HistoryInfo> infoList) {
        this.infoList = infoList;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setRepeatClean(int repeatClean) {
        this.repeatClean = repeatClean;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setTitleTime(String titleTime) {
        this.titleTime = titleTime;
    }

    public void setTotalArea(int totalArea) {
        this.totalArea = totalArea;
    }

    public void setWaterLevel(int waterLevel) {
        this.waterLevel = waterLevel;
    }

    /**
     * Prints the thirteen record fields only; the flag, title time, date text and nested list do
     * not appear in the output.
     */
    @Override
    public String toString() {
        return "HistoryInfo{" +
                "taskId=" + taskId +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", totalArea=" + totalArea +
                ", cleanRate=" + cleanRate +
                ", cleanType=" + cleanType +
                ", Status=" + Status +
                ", ecoMode=" + ecoMode +
                ", repeatClean=" + repeatClean +
                ", waterLevel=" + waterLevel +
                ", mapId=" + mapId +
                ", mapName='" + mapName + '\'' +
                ", planName='" + planName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is three longs, eight ints, then two strings. The Parcel constructor reads in
        // exactly this order, so both places must change together.
        dest.writeLong(this.taskId);
        dest.writeLong(this.beginTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.totalArea);
        dest.writeInt(this.cleanRate);
        dest.writeInt(this.cleanType);
        dest.writeInt(this.Status);
        dest.writeInt(this.ecoMode);
        dest.writeInt(this.repeatClean);
        dest.writeInt(this.waterLevel);
        dest.writeInt(this.mapId);
        dest.writeString(this.mapName);
        dest.writeString(this.planName);
    }

    /**
     * Reads in the order that writeToParcel writes. Because the longs come first, reading one as
     * an int would shift every later value.
     */
    public HistoryInfo(Parcel in) {
        this.taskId = in.readLong();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        this.totalArea = in.readInt();
        this.cleanRate = in.readInt();
        this.cleanType = in.readInt();
        this.Status = in.readInt();
        this.ecoMode = in.readInt();
        this.repeatClean = in.readInt();
        this.waterLevel = in.readInt();
        this.mapId = in.readInt();
        this.mapName = in.readString();
        this.planName = in.readString();
    }

    /**
     * The framework uses this to rebuild records; newArray only allocates an array whose slots are
     * all null.
     */
    public static final Creator<HistoryInfo> CREATOR = new Creator<HistoryInfo>() {
        @Override
        public HistoryInfo createFromParcel(Parcel source) {
            return new HistoryInfo(source);
        }

        @Override
        public HistoryInfo[] newArray(int size) {
            return new HistoryInfo[size];
        }
    };
}
