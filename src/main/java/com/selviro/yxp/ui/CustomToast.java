/*
 * One shared instance with no state; show builds a short Android toast each time it is called.
 */
package com.selviro.yxp.ui;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
    private static final CustomToast toast = new CustomToast();

    public static CustomToast getToast() {
        return toast;
    }

    /**
     * Shows msg, under title when one is given.
     */
    public void show(Context context, String title, String msg) {
        // For example, title "提示" and msg "ok" show "提示\nok", while a null title shows "ok" alone.
        Toast.makeText(context, title == null ? msg : title + "\n" + msg, Toast.LENGTH_SHORT).show();
    }
}
