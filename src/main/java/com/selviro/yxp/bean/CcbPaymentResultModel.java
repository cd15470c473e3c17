/*
 * Plain holder for a payment result's reward points, message and URL string, each kept as a String
 * with a getter and setter.
 */
package com.selviro.yxp.bean;

/**
 * Does not extend BaseModel, so it is not Serializable.
 */
public class CcbPaymentResultModel {

    private String rewardPoints;
    private String msg;
    private String elaURL;

    public String getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(String rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getElaURL() {
        return elaURL;
    }

    public void setElaURL(String elaURL) {
        this.elaURL = elaURL;
    }
}
