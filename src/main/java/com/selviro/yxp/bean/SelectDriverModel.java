/*
 * Server fields are read-only and Gson fills them, while init, del and addTime have setters.
 * Because equals and hashCode use only selectionId, a refreshed copy of an offer matches the old
 * one, so list or set lookups find it even if price or status changed. Two offers with a null
 * selectionId count as equal.
 */
package com.selviro.yxp.bean;

import java.util.Date;
import java.util.Objects;

/**
 * One driver offer. init, del and addTime are kept by the app; offers are equal when they have the
 * same selectionId. minutes is the seconds of the 85-second offer window already used.
 */
public class SelectDriverModel {

    private String selectionId;
    private String driverId;
    private String vehicleId;
    private String driverName;
    private String seatsType;
    private String vehicleMode;
    private String price;
    private String arrivalTime;
    /**
     * Text, so callers must parse it; with the 85-second window, "30" leaves 55 seconds.
     */
    private String minutes;
    private String status;
    private boolean init;
    private boolean del;
    private Date addTime;

    public String getSelectionId() {
        return selectionId;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getSeatsType() {
        return seatsType;
    }

    public String getVehicleMode() {
        return vehicleMode;
    }

    public String getPrice() {
        return price;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getStatus() {
        return status;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without touching
        // selectionId.
        return o instanceof SelectDriverModel && Objects.equals(selectionId, ((SelectDriverModel) o).selectionId);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null selectionId hashes to 0, the same as any other null id.
        return Objects.hashCode(selectionId);
    }
}
