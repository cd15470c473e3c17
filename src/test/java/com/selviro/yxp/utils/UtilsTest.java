/*
 * Tests small helpers one behaviour at a time: AppUtil's version check against the installed
 * versionName, ETUtil's checks on EditText input, and an AESUtil round trip. It also tests
 * NetworkUtil's proxy check driven by JVM system properties, LogUtil's level filtering as seen
 * through ShadowLog, GlideUtil's added header, and SpUtil.clearCache. System properties are set
 * and cleared inside the test so later tests see none.
 */
package com.selviro.yxp.utils;

import android.util.Log;
import android.widget.EditText;

import com.bumptech.glide.load.model.GlideUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void comparesEachOfTheFourVersionParts() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.3.4.5";
        for (String older : new String[]{"2.3.4.5", "2.3.4.4", "2.3.3.9", "2.2.9.9", "1.9.9.9"}) {
            assertTrue(older, AppUtil.isLastestVersion(older));
        }
        for (String newer : new String[]{"2.3.4.6", "2.3.5.0", "2.4.0.0", "3.0.0.0"}) {
            assertFalse(newer, AppUtil.isLastestVersion(newer));
        }
    }

    @Test
    public void checksInputFields() {
        // A number starting 147 is accepted and one starting 154 is rejected.
        assertTrue(ETUtil.isMobile(field("14712345678")));
        assertFalse(ETUtil.isMobile(field("15412345678")));
        assertTrue(ETUtil.isCarNumber(field("豫A12345")));
        // The same plate with a lower-case letter after the province character fails.
        assertFalse(ETUtil.isCarNumber(field("豫a12345")));
        // A field holding only a space counts as empty. isNotNull returns false and sets the error
        // text on that field.
        EditText empty = field(" ");
        assertFalse(ETUtil.isNotNull(field("a"), empty));
        assertEquals("必填", empty.getError().toString());
        assertEquals(12, ETUtil.getInt(field("12元")));
        // getInt keeps the digits, so "12元" gives 12, and text without digits gives 0.
        assertEquals(0, ETUtil.getInt(field("元")));
        // A blank field among the arguments makes isZore true, while "0.5元" alone gives false.
        assertTrue(ETUtil.isZore(field("3元"), empty));
        assertFalse(ETUtil.isZore(field("0.5元")));
        String key = "MDEyMzQ1Njc4OWFiY2RlZg==";
        // Decrypting the encryption with the same key must return the original text.
        assertEquals("郑州东站", AESUtil.decryption(AESUtil.encryption("郑州东站", key), key));
    }

    @Test
    public void proxyLogHeaderAndClearedValues() {
        assertFalse(NetworkUtil.isWifiProxy(RuntimeEnvironment.getApplication()));
        System.setProperty("http.proxyHost", "10.0.0.1");
        // The proxy host alone is not enough; isWifiProxy is true only once the port is also set.
        assertFalse(NetworkUtil.isWifiProxy(RuntimeEnvironment.getApplication()));
        System.setProperty("http.proxyPort", "8888");
        try {
            assertTrue(NetworkUtil.isWifiProxy(RuntimeEnvironment.getApplication()));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }

        LogUtil.info("yxp", "", Log.DEBUG);
        LogUtil.info("yxp", "定位成功", Log.VERBOSE);
        LogUtil.info("yxp", "不记录", Log.INFO);
        // The empty message is replaced and logged at ERROR, the VERBOSE one is logged at DEBUG,
        // and the INFO one is dropped, so two entries remain.
        assertEquals(2, ShadowLog.getLogsForTag("yxp").size());
        assertEquals("信息为空", ShadowLog.getLogsForTag("yxp").get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("yxp").get(0).type);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("yxp").get(1).type);

        GlideUrl url = GlideUtil.addHeader("https://images.service.example/a.png");
        assertEquals("https://images.service.example/a.png", url.toStringUrl());
        // The URL is unchanged and a referer header is added.
        assertEquals("https://app.example", url.getHeaders().get("referer"));

        SpUtil.getInstance().savaString("token", "t");
        SpUtil.getInstance().clearCache();
        // After clearCache a missing string reads as "" and a missing boolean as false.
        assertEquals("", SpUtil.getInstance().getString("token"));
        assertFalse(SpUtil.getInstance().getBoolean("update_download"));
    }
}
