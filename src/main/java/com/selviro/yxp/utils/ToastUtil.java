/*
 * Shows a short toast with the given text using the application context.
 */
package com.selviro.yxp.utils;

import android.widget.Toast;

import org.xutils.x;

public class ToastUtil {
    public  static void info(String s){
        Toast.makeText(x.app(),s,Toast.LENGTH_SHORT).show();
    }
}
