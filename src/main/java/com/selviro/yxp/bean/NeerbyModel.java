package com.selviro.yxp.bean;

/**
 * loc is the vehicle position as "lng,lat".
 */
public class NeerbyModel {

    private String loc;

    public String getLoc() {
        return loc;
    }
}
