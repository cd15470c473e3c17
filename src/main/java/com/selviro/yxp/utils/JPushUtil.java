/*
 * Starts JPush for the application, then tags the device with the alias "p_" followed by the given
 * id.
 */
package com.selviro.yxp.utils;

import cn.jpush.android.api.JPushInterface;

import com.selviro.yxp.YxpApplication;

public class JPushUtil {
    public static void initJPush(String id){
        JPushInterface.init(YxpApplication.getApplication());
        JPushInterface.setAlias(YxpApplication.getApplication(), 99, "p_"+id);
    }
}
