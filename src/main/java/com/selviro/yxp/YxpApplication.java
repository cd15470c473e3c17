/*
 * Keeps the running Application in a static field for getApplication and initialises xUtils, which
 * x.http() and view injection rely on.
 */
package com.selviro.yxp;

import android.app.Application;

import org.xutils.x;

public class YxpApplication extends Application {
    private static YxpApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        x.Ext.init(this);
    }

    public static YxpApplication getApplication() {
        return application;
    }
}
