package com.selviro.yxp;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;
import com.selviro.yxp.activity.AlarmActivity;
import com.selviro.yxp.activity.MapActivity;
import com.selviro.yxp.activity.MapCallActivity;
import com.selviro.yxp.ccb.OrderPayActivity;
import com.selviro.yxp.login.LoginActivity;
import com.selviro.yxp.module.schedulingLine.TopPage;
import com.selviro.yxp.utils.DownloadUtil;

import java.io.UnsupportedEncodingException;

/**
 * The page's "android" object. Each method opens a native screen; Settings and OrderPay are
 * started for a result, so their 999/998 reach the activity holding the page.
 */
public class AndroidInterface {

    private Activity activity;

    public AndroidInterface(AgentWeb agentWeb, Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void toLogin() {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @JavascriptInterface
    public void toSettings() {
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 1);
    }

    @JavascriptInterface
    public void toCallCar() {
        activity.startActivity(new Intent(activity, MapActivity.class));
    }

    @JavascriptInterface
    public void toMapCall(String orderId) {
        activity.startActivity(new Intent(activity, MapCallActivity.class).putExtra("orderId", orderId));
    }

    /**
     * @param data 订单 JSON, read by OrderPayActivity's DataBean
     */
    @JavascriptInterface
    public void toPay(String data) {
        activity.startActivityForResult(new Intent(activity, OrderPayActivity.class).putExtra("data", data), 2);
    }

    @JavascriptInterface
    public void toAlarm(String orderId, String vehicleInfo) {
        activity.startActivity(new Intent(activity, AlarmActivity.class)
                .putExtra("orderId", orderId).putExtra("vehicleInfo", vehicleInfo));
    }

    @JavascriptInterface
    public void toSchedulingLine() {
        activity.startActivity(new Intent(activity, TopPage.class));
    }

    @JavascriptInterface
    public void download(final String url) {
        // Page calls arrive on the WebView's bridge thread; the download toasts, so it runs on the
        // UI thread.
        activity.runOnUiThread(() -> {
            try {
                DownloadUtil.download(url, activity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
    }
}
