/*
 * Tests UpdateHelper's download-and-install path under Robolectric, with TargetSdkRequest standing
 * in for the shadow of every DownloadManager.Request. The update model comes from
 * TestSupport.call, and downloadApk must enqueue a request and record a flag, its id and its path
 * in SpUtil. The test then finds that request through the shadow DownloadManager and checks its
 * URI and destination file against the stored values. It writes bytes to that file and hands it to
 * openFile, then checks the started intent. setUp must run first, because FileProvider builds the
 * content URI from roots it caches statically.
 */
package com.selviro.yxp.utils;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.selviro.yxp.TestSupport;
import com.selviro.yxp.bean.AppUpdateModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateHelperTest.TargetSdkRequest.class)
public class UpdateHelperTest {

    /**
     * The request as on the SDK the app targets (28): any public directory, made when missing.
     * (Robolectric's own shadow takes the SDK 29+ rule of standard directories only.)
     */
    @Implements(DownloadManager.Request.class)
    public static class TargetSdkRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric injects the Request being shadowed, so the override can return it for
         * chaining as the real method does.
         */
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The result of mkdirs is not checked; setDestinationFromBase then records the
            // destination that the shadow later reports through getDestination.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.login("13900000071");
        // FileProvider keeps the roots it read in a static cache; this run's storage lies elsewhere
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it must be made accessible before get(null) reads the static map.
        // Clearing it makes FileProvider read its roots again against this run's storage.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // as on a device, the public directories lie in the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @Test
    public void downloadsTheNewVersionAndHandsTheFileToTheInstaller() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appType", TestSupport.encry("1"));
        // The parameter value goes through TestSupport.encry before the call, and the untyped
        // result is cast to the model UpdateHelper takes.
        AppUpdateModel model = (AppUpdateModel) TestSupport.call("appversion.appVersionPassenger", params, AppUpdateModel.class);
        Application app = RuntimeEnvironment.getApplication();
        UpdateHelper helper = new UpdateHelper(app, model);
        // The asserts below read the SpUtil keys update_download, update_download_id and
        // update_download_path, so downloadApk must have written all three by the time it returns.
        helper.downloadApk();

        assertTrue(SpUtil.getInstance().getBoolean("update_download"));
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class))
                .getRequest(SpUtil.getInstance().getLong("update_download_id"));
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        assertEquals("https://service.example/download/yxp-1.0.6.0.apk", shadow.getUri().toString());
        // The destination is a file URI. Its path must equal the stored path exactly, or the
        // assert on the next line fails.
        File apk = new File(shadow.getDestination().getPath());
        assertEquals(apk.getPath(), SpUtil.getInstance().getString("update_download_path"));
        assertEquals("youxiangyueche", apk.getParentFile().getName());
        // Only the prefix and suffix are checked, so whatever the helper puts between the version
        // and ".apk" may vary.
        assertTrue(apk.getName().startsWith("1.0.6.0") && apk.getName().endsWith(".apk"));

        // Writes two bytes so the file exists before openFile runs; their content is not checked.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        helper.openFile(apk, app);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The segment after the authority is the FileProvider root that matches the file's folder.
        // A stale cached root would give another URI, which is why setUp clears the cache.
        assertEquals("content://com.selviro.yxp.myprovider/youxiangyueche/" + apk.getName(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without the read grant, the activity receiving the intent could not open the content
        // URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
