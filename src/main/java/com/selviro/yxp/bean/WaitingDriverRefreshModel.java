package com.selviro.yxp.bean;

/**
 * loc is the driver position as "lng,lat"; status is the order status number as text.
 */
public class WaitingDriverRefreshModel {

    private String loc;
    private String status;

    public String getLoc() {
        return loc;
    }

    public String getStatus() {
        return status;
    }
}
