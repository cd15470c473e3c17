/*
 * Writes log lines while Constant.DEBUG is false. Levels above Log.DEBUG (3) are dropped, accepted
 * messages are always logged at debug level, and empty text is replaced by an error line.
 */
package com.selviro.yxp.utils;

import android.util.Log;

public class LogUtil {
    /**
     * 日志输出
     *
     * @param TAG   输出的TAG
     * @param info  日志信息
     * @param LEVEL 日志等级：2，VERBOSE；3，DEBUG；4，INFO；5，WARN；6，ERROR；7，ASSERT。
     */
    public static void info(String TAG, String info, int LEVEL) {
        if (!Constant.DEBUG) {
            if (LEVEL <= Log.DEBUG) {
                if (info.isEmpty()) {
                    Log.e(TAG, "信息为空");
                } else {
                    Log.d(TAG, info);
                }

            }
        }

    }
}
