/*
 * Reply data holding a trip's start and end coordinates, which Gson fills; the class has no
 * setters.
 */
package com.selviro.yxp.bean;

/**
 * Positions are "lng,lat" strings.
 */
public class CallingCarInitModel {

    private String startPosition;
    private String endPosition;

    public String getStartPosition() {
        return startPosition;
    }

    public String getEndPosition() {
        return endPosition;
    }
}
