/*
 * Holds the display data for one consumable: a type code, an image resource ID, the used,
 * remaining and total amounts, a percentage, and the name, description and specification text. No
 * setter derives one amount from another, so each value is stored exactly as given. As a
 * Parcelable, writeToParcel and the Parcel constructor form a pair that must handle the fields in
 * the same order, and the framework uses CREATOR to rebuild instances. It is also Serializable.
 */
package com.quadanex.cleanrobot.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ConsumablesInfo implements Serializable, Parcelable {
    // 耗材类型
    private int mType;
    // 耗材图片资源ID
    private int mResId;
    // 已使用量
    private int mUsageTime;
    // 剩余量
    private int mRemainingTime;
    // 耗材含量
    private int mPercentage;
    // 总量
    private int mTotalTime;
    // 耗材名称
    private String mName;
    // 耗材描述
    private String mDescription;
    // 耗材规格
    private String mNote;

    /**
     * Every int starts at 0 and every string at null until the setters are called.
     */
    public ConsumablesInfo() {

    }

    public String getDescription() {
        return mDescription;
    }

    public String getName() {
        return mName;
    }

    public String getNote() {
        return mNote;
    }

    public int getPercentage() {
        return mPercentage;
    }

    public int getRemainingTime() {
        return mRemainingTime;
    }

    public int getResId() {
        return mResId;
    }

    public int getTotalTime() {
        return mTotalTime;
    }

    public int getType() {
        return mType;
    }

    public int getUsageTime() {
        return mUsageTime;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public void setPercentage(int percentage) {
        this.mPercentage = percentage;
    }

    public void setRemainingTime(int remainingTime) {
        this.mRemainingTime = remainingTime;
    }

    public void setResId(int resId) {
        this.mResId = resId;
    }

    public void setTotalTime(int totalTime) {
        this.mTotalTime = totalTime;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setUsageTime(int usageTime) {
        this.mUsageTime = usageTime;
    }

    @Override
    public String toString() {
        return "ConsumablesInfo{" +
                "mType=" + mType +
                ", mResId=" + mResId +
                ", mUsageTime=" + mUsageTime +
                ", mRemainingTime=" + mRemainingTime +
                ", mPercentage=" + mPercentage +
                ", mTotalTime=" + mTotalTime +
                ", mName='" + mName + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mNote='" + mNote + '\'' +
                '}';
    }

    /**
     * Reports no special contents, since only ints and strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six ints are written first, then the three strings. The Parcel constructor reads
        // them back in exactly this order, so adding or reordering a field means changing both
        // places together.
        dest.writeInt(this.mType);
        dest.writeInt(this.mResId);
        dest.writeInt(this.mUsageTime);
        dest.writeInt(this.mRemainingTime);
        dest.writeInt(this.mPercentage);
        dest.writeInt(this.mTotalTime);
        dest.writeString(this.mName);
        dest.writeString(this.mDescription);
        dest.writeString(this.mNote);
    }

    /**
     * Reads in the same order that writeToParcel writes. A mismatch would misassign every later
     * value rather than fail on that field.
     */
    public ConsumablesInfo(Parcel in) {
        this.mType = in.readInt();
        this.mResId = in.readInt();
        this.mUsageTime = in.readInt();
        this.mRemainingTime = in.readInt();
        this.mPercentage = in.readInt();
        this.mTotalTime = in.readInt();
        this.mName = in.readString();
        this.mDescription = in.readString();
        this.mNote = in.readString();
    }

    /**
     * Parcelable requires this so the framework can rebuild instances. newArray only allocates the
     * array, so every slot is null.
     */
    public static final Parcelable.Creator<ConsumablesInfo> CREATOR = new Parcelable.Creator<ConsumablesInfo>() {
        @Override
        public ConsumablesInfo createFromParcel(Parcel source) {
            return new ConsumablesInfo(source);
        }

        @Override
        public ConsumablesInfo[] newArray(int size) {
            return new ConsumablesInfo[size];
        }
    };
}
