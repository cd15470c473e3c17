/*
 * Collects server URLs and API method names. BASE_URL comes from the "yxp.base.url" system
 * property with a default, and the page URLs are built from it once at class load, so changing
 * BASE_URL later does not alter them.
 */
package com.selviro.yxp.utils;

public class UrlUtil {
    public static String REFER_URL =  "https://service.example";
    public static String BASE_URL = System.getProperty("yxp.base.url", "https://service.example/backend");
    public static final String QINIU_URL = "https://images.service.example/";
    public static final String HOME_URL = BASE_URL + "/wechatnew/service/indexApp";
    public static final String URL_API = BASE_URL + "/appNew?";
    public static final String URL_CENTER= BASE_URL +"/wechat/passport/myCenterApp";//个人中心
    public static final String URL_FAQ= BASE_URL +"/wechat/passport/faqApp";//常见问题
    public static final String URL_ORDERS= BASE_URL +"/wechat/orderInfoApp";//订单
    /**
     * Nested classes hold method names in the same dotted form UpdateHelper passes to
     * ApiCaller.call.
     */
    public static class passengerAuth {

        public static final String logOffAuth = "passengerAuth.logOffAuth";// 注销
    }
    public static class appordermessage{
        public static final String orderMessageList= "appordermessage.orderMessageList";//订单消息列表
        public static final String orderMessageListNew= "appordermessage.orderMessageListNew";//订单消息列表
    }
    public static class appversion{
        public static final String appVersionPassengerHis="appversion.appVersionPassengerHis";
    }


}
