/*
 * Describes one mode entry: a text resource ID for its name, separate image resource IDs for the
 * enabled and disabled looks, and an enable flag. All values default to 0 or false and are only
 * stored and returned, with no check that the resource IDs are valid.
 */
package com.quadanex.cleanrobot.bean;

public class ModeInfo {
    // 是否被选中
    private boolean mIsEnable;
    // 正常时的图片为ID
    private int mEnableImageResId;
    // 禁用时的图片背景
    private int mDisableImageResId;
    // 模式名字
    private int mTextResId;

    public ModeInfo() {

    }

    public int getDisableImageResId() {
        return mDisableImageResId;
    }

    public int getEnableImageResId() {
        return mEnableImageResId;
    }

    public int getTextResId() {
        return mTextResId;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setDisableImageResId(int mDisableImageResId) {
        this.mDisableImageResId = mDisableImageResId;
    }

    public void setEnable(boolean mIsEnable) {
        this.mIsEnable = mIsEnable;
    }

    public void setEnableImageResId(int mEnableImageResId) {
        this.mEnableImageResId = mEnableImageResId;
    }

    public void setTextResId(int mTextResId) {
        this.mTextResId = mTextResId;
    }
}
