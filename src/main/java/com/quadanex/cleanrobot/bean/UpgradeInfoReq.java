/*
 * Carries the fields of an upgrade query and renders them as JSON object text through toString,
 * which nests packageType and version as the single entry of a packageVersions array. The
 * no-argument constructor plus setters, or the five-argument constructor, fill the fields.
 */
package com.quadanex.cleanrobot.bean;

public class UpgradeInfoReq {
    private String projectType;
    private String robotType;
    private String username;
    private String packageType;
    private int version;

    public UpgradeInfoReq() {
    }

    public String getPackageType() {
        return packageType;
    }

    public String getProjectType() {
        return projectType;
    }

    public String getRobotType() {
        return robotType;
    }

    public String getUsername() {
        return username;
    }

    public int getVersion() {
        return version;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public void setRobotType(String robotType) {
        this.robotType = robotType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so each value is placed between quotes as-is; with
        // packageType P1 and version 3 the first member reads
        // "packageVersions":[{"packageType":"P1","version":3}], and a null field prints as the
        // word null inside its quotes.
        return "{" +
                "\"packageVersions\":[{\"packageType\":\"" + packageType + "\",\"version\":" + version + "}]" +
                ",\"projectType\":\"" + projectType + '\"' +
                ",\"robotType\":\"" + robotType + '\"' +
                ",\"username\":\"" + username + '\"' +
        '}';
    }

    public UpgradeInfoReq(String projectType, String robotType, String username, String packageType, int version) {
        this.projectType = projectType;
        this.robotType = robotType;
        this.username = username;
        this.packageType = packageType;
        this.version = version;
    }
}
