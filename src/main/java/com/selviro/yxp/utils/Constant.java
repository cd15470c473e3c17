/*
 * Holds the DEBUG flag that LogUtil reads, along with fixed key strings; SMESENDTIME and WXAPPID
 * are not final and can be reassigned at run time.
 */
package com.selviro.yxp.utils;

public class Constant {

    //网络调试
    public static final boolean DEBUG = false;

    // 乘客id
    public final static String PASSENGER_ID = "passenger_id";
    // token
    public final static String TOKEN = "token";
    // 帐号
    public final static String PHONE = "phone";
    // aes密钥
    public final static String AESKEY = "aeskey";
    //sms_send time
    public static String SMESENDTIME = "sme_time";
    //微信appid
    public static String WXAPPID = "YOUR_WX_APP_ID";
}
