/*
 * Describes one robot device: serial number, numeric ID, alias, creation time, status, version
 * strings, admin flag, type, power fields and a message sequence. It moves between components as a
 * Parcelable, where writeToParcel and the Parcel constructor carry ten fields in a shared order.
 * It can also be serialized or cloned. clone is a shallow field copy, which is enough because
 * every field is either a primitive or an immutable String. equals treats two devices as the same
 * when either their serial numbers or their IDs match.
 */
package com.quadanex.cleanrobot.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class Device implements Parcelable, Serializable, Cloneable {

    /**
     * 设备序列号
     */
    private String devsn;
    /**
     * 设备ID
     */
    private int devid;
    /**
     * 创建时间
     */
    private int ctime;
    /**
     * 设备状态
     */
    private int status;
    private int defaultID;
    /**
     * 设备别名
     */
    private String alias;
    /**
     * 设备图标
     */
    private int imageRes;
    /**
     * 设备版本
     */
    private String version;
    /**
     * 是否为设备管理员
     */
    private int device_admin;
    /**
     * 设备类型
     */
    private int deviceType;
    /**
     * 报文版本
     */
    private String ctrlversion;

    /**
     * 设备电量
     */
    private int power_value;

    private int powerInfo;

    private String msgSeq;

    public Device() {

    }

    /**
     * Sets only the ID and alias; every other field keeps its default of 0 or null.
     */
    public Device(int devid, String alias) {
        this.devid = devid;
        this.alias = alias;
    }

    /**
     * Sets the serial number, ID, alias and message sequence; the remaining fields keep their
     * defaults.
     */
    public Device(String devsn, int devid, String alias, String msgSeq) {
        this.devsn = devsn;
        this.devid = devid;
        this.alias = alias;
        this.msgSeq = msgSeq;
    }

    /**
     * Must read the same types in the same order that writeToParcel writes them. Strings and ints
     * alternate here, so swapping two reads would misread every later field.
     */
    protected Device(Parcel in) {
        devsn = in.readString();
        devid = in.readInt();
        ctime = in.readInt();
        status = in.readInt();
        defaultID = in.readInt();
        alias = in.readString();
        version = in.readString();
        device_admin = in.readInt();
        deviceType = in.readInt();
        ctrlversion = in.readString();
    }

    /**
     * The framework uses this to rebuild devices from a parcel. newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public String getAlias() {
        return alias;
    }

    public int getCtime() {
        return ctime;
    }

    public String getCtrlVersion() {
        return ctrlversion;
    }

    public int getDefaultID() {
        return defaultID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDevice_admin() {
        return device_admin;
    }

    public int getDevid() {
        return devid;
    }

    public String getDevsn() {
        return devsn;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getMsgSeq() {
        return msgSeq;
    }

    public int getPowerValue() {
        return power_value;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public void setCtrlVersion(String ctrlversion) {
        this.ctrlversion = ctrlversion;
    }

    public void setDefaultID(int defaultID) {
        this.defaultID = defaultID;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDevice_admin(int is_device_admin) {
        this.device_admin = is_device_admin;
    }

    public void setDevid(int devid) {
        this.devid = devid;
    }

    public void setDevsn(String devsn) {
        this.devsn = devsn;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setMsgSeq(String msgSeq) {
        this.msgSeq = msgSeq;
    }

    public void setPowerValue(int power_value) {
        this.power_value = power_value;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "Device{" +
                "alias=" + alias +
                ", version='" + version + '\'' +
                ", devsn='" + devsn + '\'' +
                ", devid='" + devid + '\'' +
                ", ctime=" + ctime +
                ", status=" + status +
                ", defaultID=" + defaultID +
                ", device_admin=" + device_admin +
                ", deviceType=" + deviceType +
                ", power_value=" + power_value +
                ", powerInfo=" + powerInfo +
                ", ctrlversion=" + ctrlversion +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is string, four ints, two strings, two ints, string. The Parcel constructor
        // depends on exactly this sequence.
        dest.writeString(this.devsn);
        dest.writeInt(this.devid);
        dest.writeInt(this.ctime);
        dest.writeInt(this.status);
        dest.writeInt(this.defaultID);
        dest.writeString(this.alias);
        dest.writeString(this.version);
        dest.writeInt(this.device_admin);
        dest.writeInt(this.deviceType);
        dest.writeString(this.ctrlversion);
    }

    @Override
    public Device clone() {
        try {
            return (Device) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Device) {
            Device dev = (Device)obj;
            return TextUtils.equals(dev.getDevsn(), devsn) || dev.getDevid() == devid;
        }
        return false;
    }
}
