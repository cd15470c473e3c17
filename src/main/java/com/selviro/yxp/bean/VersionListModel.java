/*
 * A Gson-filled page of version records plus the page count; versions stays null if the reply
 * omits it.
 */
package com.selviro.yxp.bean;

import java.util.List;

/**
 * pageNum is the total page count.
 */
public class VersionListModel {

    private int pageNum;
    private List<VersionModel> versions;

    public int getPageNum() {
        return pageNum;
    }

    public List<VersionModel> getVersions() {
        return versions;
    }
}
