/*
 * Holds one picked place: a short name, a detail line, the coordinates and the city name. It is
 * filled field by field through setters, and adcode can be set but has no getter here.
 */
package com.selviro.yxp.bean;

/**
 * position is "lng,lat". Handed between screens as Gson JSON, so adcode travels with it.
 */
public class AddressModel {

    private String adcode;
    private String addr;
    private String addrDetail;
    private String position;
    private String cityName;

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
