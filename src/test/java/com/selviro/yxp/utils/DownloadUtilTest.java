/*
 * Checks that DownloadUtil.download fetches a URL into the public "yxp" directory and then opens
 * the saved file. It shows "开始下载" at once, saves the bytes, and starts an ACTION_VIEW intent with
 * a FileProvider content URI. A local HttpServer serves only /files/notice.txt, so any other path
 * fails and the "文件下载失败" toast appears. setUp clears FileProvider's cached roots and mounts
 * external storage before each test, and tearDown stops the file server.
 */
package com.selviro.yxp.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.selviro.yxp.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static com.selviro.yxp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {
    /**
     * UTF-8 bytes, so the response length and the check on the saved file both count bytes, not
     * characters.
     */
    private static final byte[] NOTICE = "乘客须知".getBytes(StandardCharsets.UTF_8);
    private HttpServer files;
    private String base;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // FileProvider keeps the roots it read in a static cache; this run's storage lies elsewhere
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the public directory at the external storage root, so the "yxp" folder sits under
        // it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Port 0 asks the system for any free port, which the base URL then reads back.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/files/notice.txt", exchange -> {
            // The declared length matches the body exactly, so the client reads the whole text and
            // then stops.
            exchange.sendResponseHeaders(200, NOTICE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(NOTICE);
            }
        });
        files.start();
        base = "http://127.0.0.1:" + files.getAddress().getPort() + "/files/";
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once instead of waiting for open exchanges.
        files.stop(0);
    }

    @Test
    public void fetchesIntoYxpAndOpensTheFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadUtil.download(base + "notice.txt", activity);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The saved file is offered as a content URI under the app's FileProvider authority, with
        // "yxp" as the path root.
        assertEquals("content://com.selviro.yxp.myprovider/yxp/notice.txt", open.getDataString());
        File saved = new File(Environment.getExternalStoragePublicDirectory("yxp"), "notice.txt");
        assertEquals("乘客须知", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // No context matches /files/missing.pdf, so the server answers 404 and the download ends
        // in the failure toast.
        DownloadUtil.download(base + "missing.pdf", activity);
        idleUntil(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
