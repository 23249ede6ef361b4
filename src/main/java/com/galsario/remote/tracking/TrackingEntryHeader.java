package com.galsario.remote.tracking;

/**
 * The first row of a tracking file: who logged it and on what. Values are kept as the caller set
 * them, like TrackingEntryConnection's.
 */
public class TrackingEntryHeader extends TrackingEntry {
    private String logTag;
    private String logVersion;
    private String projectCode;
    private String softwareVersion;
    private String uid;
    private String osName;
    private String osVersion;
    private String timestamp;

    @Override
    public String toString() {
        return new TrackingEntryHelper()
                .append(logTag)
                .append(logVersion)
                .append(projectCode)
                .append(softwareVersion)
                .append(uid)
                .append(osName)
                .append(osVersion)
                .append(timestamp)
                .toString();
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }
    public void setLogVersion(String logVersion) {
        this.logVersion = logVersion;
    }
    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }
    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
    public void setUID(String uid) {
        this.uid = uid;
    }
    public void setOsName(String osName) {
        this.osName = osName;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
