// Stand-in for JPush's JPushInterface: no push service here; it keeps the init and the alias it is given.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static boolean initialized;
    public static String alias;

    public static void init(Context context) {
        initialized = true;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        if (initialized) {
            JPushInterface.alias = alias;
        }
    }
}
