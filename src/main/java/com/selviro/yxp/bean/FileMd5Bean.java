/*
 * Holds the md5 string of a reply; Gson fills it, as there is no setter.
 */
package com.selviro.yxp.bean;

public class FileMd5Bean {

    private String md5;

    public String getMd5() {
        return md5;
    }
}
