/*
 * Stores key-value settings through one shared Tray AppPreferences instance. The first call to
 * getInstance creates both the SpUtil object and the store, and every later save, get, remove or
 * clear goes through that same store.
 */
package com.selviro.yxp.utils;

import com.selviro.yxp.YxpApplication;

import net.grandcentrix.tray.AppPreferences;

public class SpUtil {
    private static final String SP_NAME = "all_info";
    private static SpUtil uniqueInstance = null;
    private static AppPreferences mAppPrefs;

    private SpUtil() {
    }

    /**
     * 获取SpUtil实例
     */
    public static SpUtil getInstance() {
        // The store is created together with the instance, so it exists before any instance method
        // can run.
        if (uniqueInstance == null) {
            uniqueInstance = new SpUtil();
            mAppPrefs = new AppPreferences(YxpApplication.getApplication());
        }
        return uniqueInstance;
    }

    public void savaLong(String key, long value) {
        mAppPrefs.put(key, value);
    }

    /**
     * A missing key reads as 0, false or "" in these getters, which cannot be told apart from a
     * stored 0, false or empty string.
     */
    public long getLong(String key) {
        return mAppPrefs.getLong(key, 0);
    }

    public void savaInteger(String key, int value) {
        mAppPrefs.put(key, value);
    }

    public int getInteger(String key) {
        return mAppPrefs.getInt(key, 0);
    }

    public void savaBoolean(String key, boolean value) {
        mAppPrefs.put(key, value);
    }

    public boolean getBoolean(String key) {
        return mAppPrefs.getBoolean(key, false);
    }

    public void savaString(String key, String value) {
        mAppPrefs.put(key, value);
    }

    public String getString(String key) {
        return mAppPrefs.getString(key, "");
    }

    public void remove(String key) {

        mAppPrefs.remove(key);
    }

    public void clearCache() {
        // Removes every key in the store, not just the keys written by one caller.
        mAppPrefs.clear();
    }
}
