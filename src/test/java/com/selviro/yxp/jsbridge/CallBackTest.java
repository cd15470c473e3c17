/*
 * Checks how CallBack builds a javascript: URL for the function name it was given and has the
 * WebView evaluate it. A JSONObject is passed as its JSON text inside a single-quoted JS string,
 * with its quote and backslashes escaped, while a pair of numbers is passed as two plain
 * arguments. A CallBack built with a null WebView accepts both forms and runs nothing.
 */
package com.selviro.yxp.jsbridge;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallBackTest {

    @Test
    public void runsTheNamedFunctionWithEscapedJsonOrYThenX() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = new WebView(page);
        page.setContentView(view);
        ShadowWebView web = shadowOf(view);
        CallBack callBack = new CallBack(view, "onLocation");
        callBack.apply(new JSONObject().put("address", "it's a\\b"));
        // Idling the main looper lets any posted evaluation run before the last evaluated script
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The JSON text {"address":"it's a\\b"} inside a single-quoted JS string.
        assertEquals("javascript:onLocation('{\"address\":\"it\\'s a\\\\\\\\b\"}')", web.getLastEvaluatedJavascript());
        callBack.apply(113.6655, 34.7541);
        shadowOf(Looper.getMainLooper()).idle();
        // The two numbers come out in reverse order: apply(113.6655, 34.7541) calls
        // onLocation(34.7541, 113.6655).
        assertEquals("javascript:onLocation(34.7541, 113.6655)", web.getLastEvaluatedJavascript());
        // Without a WebView nothing runs.
        new CallBack(null, "onLocation").apply(new JSONObject());
        new CallBack(null, "onLocation").apply(1, 2);
    }
}
