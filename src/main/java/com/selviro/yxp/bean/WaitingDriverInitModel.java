/*
 * Gson-filled reply describing an order's driver, vehicle and trip: names, plate number, colour,
 * brand, photo and the current status. None of the fields has a setter, and any field missing from
 * the reply stays null.
 */
package com.selviro.yxp.bean;

/**
 * Positions are "lng,lat" strings; orderStatus is the order status number as text.
 */
public class WaitingDriverInitModel {

    private String driverName;
    private String cx;
    private String vehicleNo;
    private String color;
    private String brand;
    private String brandDetail;
    private String driverImg;
    /**
     * A string, so comparisons go against text such as "3", not the number 3.
     */
    private String orderStatus;
    private String driverLoc;
    private String startPosition;
    private String endPosition;

    public String getDriverName() {
        return driverName;
    }

    public String getCx() {
        return cx;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getColor() {
        return color;
    }

    public String getBrand() {
        return brand;
    }

    public String getBrandDetail() {
        return brandDetail;
    }

    public String getDriverImg() {
        return driverImg;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getDriverLoc() {
        return driverLoc;
    }

    public String getStartPosition() {
        return startPosition;
    }

    public String getEndPosition() {
        return endPosition;
    }
}
