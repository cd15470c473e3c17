/*
 * Holds a WebView and the name of a JavaScript function, and calls that function inside the page
 * with either a JSON object or a pair of numbers. Each call is posted to the WebView before
 * evaluateJavascript runs, a null WebView turns every call into a no-op, and the value the script
 * returns is ignored.
 */
package com.selviro.yxp.jsbridge;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

public class CallBack {

    private WebView mWebView;
    private String cbName;

    public CallBack(WebView mWebView, String cbName) {
        this.cbName = cbName;
        this.mWebView = mWebView;
    }


    public void apply(JSONObject object) {
        if (mWebView != null) {
            mWebView.post(() -> {
                // 转义后放入单引号字符串，JS 端收到的仍是原始 JSON 文本
                String json = object.toString().replace("\\", "\\\\").replace("'", "\\'");
                mWebView.evaluateJavascript("javascript:" + cbName + "('" + json + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            });
        }
    }

    /**
     * The script receives y first and x second, so apply(1.5, 2.5) runs cbName(2.5, 1.5).
     */
    public void apply(double x, double y) {
        if (mWebView != null) {
            mWebView.post(() -> {
                mWebView.evaluateJavascript("javascript:" + cbName + "(" + y + ", " + x + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            });
        }
    }

}
