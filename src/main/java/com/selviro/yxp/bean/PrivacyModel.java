/*
 * Gson-filled reply data holding a link and its linkId, both read-only.
 */
package com.selviro.yxp.bean;

public class PrivacyModel {

    private String linkId;
    private String link;

    public String getLinkId() {
        return linkId;
    }

    public String getLink() {
        return link;
    }
}
