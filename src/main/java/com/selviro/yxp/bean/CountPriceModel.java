/*
 * Holds a priced order: the order ID and three price-related values, all kept as Strings with
 * getters and setters.
 */
package com.selviro.yxp.bean;

/**
 * Callers must parse the amounts themselves; unset fields read as null.
 */
public class CountPriceModel {

    private String orderId;
    private String showPrice;
    private String sale;
    private String zcPrice;

    public String getZcPrice() {
        return zcPrice;
    }

    public void setZcPrice(String zcPrice) {
        this.zcPrice = zcPrice;
    }

    public String getSale() {
        return sale;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
