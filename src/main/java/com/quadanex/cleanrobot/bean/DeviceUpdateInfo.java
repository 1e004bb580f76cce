/*
 * Describes an update package offered for a device: its name, version, size, MD5 checksum text,
 * timestamp, download URL and a force-update flag. It only stores values. Nothing here checks that
 * the size is positive, that the URL is well formed or that the checksum matches any data. Because
 * it is Serializable, it can be passed as a serialized extra or stored in a Java object stream.
 */
package com.quadanex.cleanrobot.bean;

import java.io.Serializable;

public class DeviceUpdateInfo implements Serializable {

    private static final String TAG = "DeviceUpdateInfo";

    private String package_name;
    private String package_version;
    private long package_size;
    private String package_md5;
    private long package_time;
    private String package_url;
    /**
     * Defaults to false, so an instance whose flag is never set does not report a forced update.
     */
    private boolean force_update;

    public DeviceUpdateInfo() {

    }

    public String getPackageMd5() {
        return package_md5;
    }

    public String getPackageName() {
        return package_name;
    }

    public long getPackageSize() {
        return package_size;
    }

    public long getPackageTime() {
        return package_time;
    }

    public String getPackageUrl() {
        return package_url;
    }

    public String getPackageVersion() {
        return package_version;
    }

    public boolean isForceUpdate() {
        return force_update;
    }

    /**
     * Stores the flag that isForceUpdate later returns; the value is not checked against any other
     * field.
     */
    public void setForceUpdate(boolean force_update) {
        this.force_update = force_update;
    }

    public void setPackageMd5(String package_md5) {
        this.package_md5 = package_md5;
    }

    public void setPackageName(String package_name) {
        this.package_name = package_name;
    }

    public void setPackageSize(long package_size) {
        this.package_size = package_size;
    }

    public void setPackageTime(long package_time) {
        this.package_time = package_time;
    }

    public void setPackageUrl(String package_url) {
        this.package_url = package_url;
    }

    public void setPackageVersion(String package_version) {
        this.package_version = package_version;
    }

    /**
     * Includes the URL and checksum text alongside the other fields, so logging this output
     * exposes both.
     */
    @Override
    public String toString() {
        return "DeviceUpdateInfo{" +
                "package_name='" + package_name + '\'' +
                ", package_version='" + package_version + '\'' +
                ", package_size=" + package_size +
                ", package_md5='" + package_md5 + '\'' +
                ", package_time=" + package_time +
                ", package_url='" + package_url + '\'' +
                ", force_update=" + force_update +
                '}';
    }
}
