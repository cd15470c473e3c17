/*
 * One version entry, with its code, a time string and the change text, all strings with no
 * setters.
 */
package com.selviro.yxp.bean;

public class VersionModel {

    private String versionCode;
    private String time;
    private String versionContent;

    public String getVersionCode() {
        return versionCode;
    }

    public String getTime() {
        return time;
    }

    public String getVersionContent() {
        return versionContent;
    }
}
